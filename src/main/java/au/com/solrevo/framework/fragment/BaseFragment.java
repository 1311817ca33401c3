/*
 * Gives screen fragments helpers that forward fragment transactions, title and subtitle to a
 * hosting BaseActivity and expose that activity when present. They also show or remove a
 * non-cancelable loading dialog tagged "loading" in the child fragment manager.
 */
package au.com.solrevo.framework.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import au.com.solrevo.ACConstants;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.activitity.BaseActivity;

public class BaseFragment extends Fragment implements ACConstants {

    public String TAG = this.getClass().getSimpleName();

    public void startFragmentTransaction(Fragment newFragment, boolean addToBackStack) {
        startFragmentTransaction(newFragment, addToBackStack, AnimationType.DEFAULT);
    }

    public void startFragmentTransaction(Fragment newFragment, boolean addToBackStack, AnimationType animate) {
        // Only a BaseActivity host is accepted; any other host, or no activity at all, throws
        // IllegalStateException.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startFragmentTransaction(newFragment, addToBackStack, animate);
        } else {
            throw new IllegalStateException("BaseFragment must be used with a BaseActivity");
        }
    }

    public void setTitle(CharSequence title) {
        // getActivity() must not be null here, so call this only while the fragment is attached.
        getActivity().setTitle(title);
    }

    public void setSubTitle(int stringResId) {
        setSubTitle(getString(stringResId));
    }

    public void setSubTitle(CharSequence subtitle){
        // Unlike setTitle, this does nothing when the host is not a BaseActivity.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setSubTitle(subtitle);
        }
    }

    public CharSequence getTitle(){
        return getActivity().getTitle();
    }

    public BaseActivity getBaseActivity() {
        // Returns null when the fragment is detached or hosted by another activity type, so
        // callers must check the result.
        return (getActivity() != null && getActivity() instanceof BaseActivity) ? (BaseActivity) getActivity() : null;
    }

    public void showLoadingDialog() {
        LoadingDialog newFragment = new LoadingDialog();
        newFragment.setCancelable(false);
        newFragment.setRetainInstance(true);
        newFragment.show(getChildFragmentManager(), "loading");
    }

    public void hideLoadingDialog() {
        DialogFragment loadingDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag("loading");
        // Removal is skipped while detached or being removed, and commitAllowingStateLoss avoids
        // an exception if state has already been saved.
        if (loadingDialog != null && !isDetached() && !isRemoving()) {
            getChildFragmentManager().beginTransaction()
                    .remove(loadingDialog)
                    .commitAllowingStateLoss();
        }
    }
}
