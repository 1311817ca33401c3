/*
 * Pages through change-log fragments, one per content resource id, with page titles from a
 * parallel array. setPages must be called before the pager asks for its count or items, and
 * setTitles before it asks for page titles.
 */
package au.com.solrevo.framework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.solrevo.framework.fragment.ChangeLogFragment;

public class ChangeLogFragmentAdapter extends FragmentPagerAdapter {

    protected Integer[] CONTENT;
    protected String[] TITLE;

    public ChangeLogFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Since the count is CONTENT.length, the modulo leaves every valid position unchanged.
        return ChangeLogFragment.newInstance(CONTENT[position % CONTENT.length]);
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index, so a titles array shorter than the pages repeats its titles.
        return TITLE[position % TITLE.length];
    }

    public void setTitles(String[] title) {
        TITLE = title;
    }
    public void setPages(Integer[] pages) {
        CONTENT = pages;
    }
}
