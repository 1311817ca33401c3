/*
 * Gives dialog fragments helpers that forward fragment transactions, title and subtitle to the
 * hosting activity. They also show or remove a loading dialog in the child fragment manager under
 * the tag "loading".
 */
package au.com.solrevo.framework.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.activitity.BrowseActivity;

public class BaseDialogFragment extends DialogFragment {

    public String TAG = this.getClass().getSimpleName();

    public void startFragmentTransaction(Fragment newFragment, boolean addToBackStack) {
        // Delegates with AnimationType.DEFAULT.
        startFragmentTransaction(newFragment, addToBackStack, AnimationType.DEFAULT);
    }

    public void startFragmentTransaction(Fragment newFragment, boolean addToBackStack, AnimationType animate) {
        // A BaseActivity takes the fragment directly, and a BrowseActivity needs the content_frame
        // container plus a tag equal to the fragment's simple class name. Any other host throws.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startFragmentTransaction(newFragment, addToBackStack, animate);
        } else if(getActivity() instanceof BrowseActivity) {
            ((BrowseActivity) getActivity()).startFragmentTransaction(R.id.content_frame, newFragment, newFragment.getClass().getSimpleName(), addToBackStack, animate);
        }else {
            throw new IllegalStateException("BaseDialogFragment must be used with a BaseActivity");
        }
    }

    public void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    public CharSequence getTitle(){
        return getActivity().getTitle();
    }

    public void setSubTitle(int stringResId) {
        setSubTitle(getString(stringResId));
    }

    public void setSubTitle(CharSequence subtitle){
        // The subtitle is forwarded only when this fragment is not shown as a dialog and sits in a
        // BaseActivity; otherwise the call does nothing.
        if(getDialog() == null && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setSubTitle(subtitle);
        }
    }

    public void showLoadingDialog() {
        LoadingDialog newFragment = new LoadingDialog();
        // Non-cancelable so the user cannot dismiss it; hideLoadingDialog finds it again by the
        // same "loading" tag.
        newFragment.setCancelable(false);
        newFragment.setRetainInstance(true);
        newFragment.show(getChildFragmentManager(), "loading");
    }

    public void hideLoadingDialog() {
        DialogFragment loadingDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag("loading");
        // Removal is skipped once this fragment is detached or being removed, and
        // commitAllowingStateLoss lets the removal go through even after state is saved.
        if (loadingDialog != null && !isDetached() && !isRemoving()) {
            getChildFragmentManager().beginTransaction()
                    .remove(loadingDialog)
                    .commitAllowingStateLoss();
        }
    }
}
