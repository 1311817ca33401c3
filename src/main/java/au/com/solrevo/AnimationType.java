/*
 * Fragment transition choices: NONE and DEFAULT use the empty constructor, so all four ids stay 0,
 * while SLIDE_IN_FROM_RIGHT holds enter, exit, pop-enter and pop-exit animations in the order
 * setCustomAnimations takes them.
 */
package au.com.solrevo;

public enum AnimationType {
    NONE,
    DEFAULT,
    SLIDE_IN_FROM_RIGHT(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_up, R.anim.slide_out_down);

    private int animIn;
    private int animOut;
    private int popAnimIn;
    private int popAnimOut;

    AnimationType() {

    }

    private AnimationType(int animIn, int animOut, int popAnimIn, int popAnimOut) {
        this.animIn = animIn;
        this.animOut = animOut;
        this.popAnimIn = popAnimIn;
        this.popAnimOut = popAnimOut;
    }

    public int getAnimIn() {
        return animIn;
    }

    public int getAnimOut() {
        return animOut;
    }

    public int getPopAnimIn() {
        return popAnimIn;
    }

    public int getPopAnimOut() {
        return popAnimOut;
    }

}
