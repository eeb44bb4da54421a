/*
 * Lays out a horizontal or vertical list and, through the ISnappyLayoutManager contract, gives
 * WSnappyRecyclerView the item position to settle on after a touch or a fling.
 * getPositionForVelocity turns a velocity into a fling distance with a physics model set up by
 * initPhysics, converts it into item steps from the snap position, and clamps the result to the
 * item range. getFixScrollPos returns the visible child whose center is nearest the middle, and
 * smoothScrollToPosition centers the chosen item. With exactly three items, layout switches to a
 * fixed mode that places them in equal thirds and turns off horizontal scrolling.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that snaps to the centered item after a fling and lays out
 * exactly three items in fixed slots.
 */
public class WSnappyLinearLayoutManager extends LinearLayoutManager implements WSnappyRecyclerView.ISnappyLayoutManager{
    /**
     * Set once in initPhysics and scaled by screen density, so fling distances come out in device
     * pixels; computeDeceleration and getFlingDistance both use it.
     */
    private double physicalCoefficient;

    private static final float INTERPOLATION_FACTOR = 0.35f;

    private static float DECELERATION_RATIO = (float) (Math.log(0.78) / Math.log(0.9));
    private static double FLING_FACTOR = 0.84;

    /**
     * Value used to specify the position smoothScroller should be scrolling to.
     */
    public int targetPosition = -1;

    /**
     * When hasShowMoreButton returns true, a forward fling is capped one item earlier, at
     * getItemCount() - 2.
     */
    public interface HasShowMoreButtonInterface {
        public boolean hasShowMoreButton();
    }

    /**
     * Null is treated the same as having no show-more item, so forward flings cap at the last
     * item.
     */
    private HasShowMoreButtonInterface showMoreButtonInterface = null;

    /**
     * Whether the three-item "fixed layout" mode is currently applied.
     */
    public boolean fixedLayout = false;

    private int viewHeight = 0;
    private int viewWidth = 0;

    public WSnappyLinearLayoutManager(Context context) {
        super(context);
        initPhysics(context);
    }

    public WSnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initPhysics(context);
    }
    /**
     * The caller passes the snap position as viewCenter, and the distance in item steps is added
     * to it. Example: distance 900 px, item width 300 px, start 4: a positive velocity gives 4 + 3
     * + 1 = 8, capped at the last allowed index; a negative velocity gives 4 - 3 = 1, floored at
     * 0.
     */
    private int computeTargetPosition(int velocity, int viewLeft, int viewWidth, int viewCenter){

        double distance=getFlingDistance(Math.sqrt(velocity*velocity));
        // getFlingDistance returns an unsigned length, so the sign is taken from the velocity
        // here.
        if(velocity<=0)
            distance=-distance;
        int targetPosition = 0;
        if (velocity < 0) {
            targetPosition = (int) Math.max((viewCenter + distance / viewWidth), 0);
        } else {
            if (showMoreButtonInterface != null && showMoreButtonInterface.hasShowMoreButton()) {
                targetPosition = (int) Math.min((getItemCount() - 2), (viewCenter + distance / viewWidth +1));
            } else {
                targetPosition = (int) Math.min((getItemCount() - 1), (viewCenter + distance / viewWidth + 1));
            }
        }

        return targetPosition;
    }
    private void initPhysics(Context context){
        physicalCoefficient = context.getResources().getDisplayMetrics().density
                * 386.0885886511961 // g in inch/s^2
                * 160.0
                * FLING_FACTOR;
    }
    // Collects the attached children keyed by adapter position and detaches them
    private void detachAttachedViews(SparseArray<View> views){
        if(getChildCount()==0)
            return;
        for(int i=0;i<getChildCount();i++){
            View child=getChildAt(i);
            views.put(getPosition(child),child);
        }
        // Detaching happens in a second pass because detaching inside the first loop would shift
        // the getChildAt indices and skip children.
        for(int i=0;i<views.size();i++){
            detachView(views.valueAt(i));
        }
    }

    /**
     * Return the position of the middle visible child whose center is closest to the horizontal center
     * @return Position
     */
    private int findSnapPosition(){
        int centerLine=Math.round(getWidth() / 2f);
        int firstVisible = findFirstVisibleItemPosition();
        int lastVisible = findLastVisibleItemPosition();

        // Example: with first 3 and last 6, middle is 1.5, so the candidates are positions 4 and
        // 5. Child indices are position minus firstVisible, and a tie goes to roundDown.
        double middle=(lastVisible-firstVisible)/2d;
        int roundDown=(int) (firstVisible+Math.floor(middle));
        int roundUp=(int) (firstVisible+Math.ceil(middle));

        View child1=getChildAt(roundDown-firstVisible);
        View child2=getChildAt(roundUp-firstVisible);
        // A missing child gets an Integer.MAX_VALUE center, so the other candidate always wins the
        // comparison below.
        int childCenter1=child1!=null?Math.round(child1.getX()+child1.getWidth()/2f):Integer.MAX_VALUE;
        int childCenter2=child2!=null?Math.round(child2.getX()+child2.getWidth()/2f):Integer.MAX_VALUE;

        int ret=Math.abs(centerLine-childCenter1)>Math.abs(centerLine-childCenter2)?roundUp:roundDown;

        ret=Math.max(ret,0);
        ret=Math.min(ret,lastVisible);

        return ret;
    }

    /**
     * Gives the log of the scaled speed relative to friction times physicalCoefficient;
     * getFlingDistance exponentiates it.
     */
    private double computeDeceleration(double velocity){
        return Math.log(INTERPOLATION_FACTOR* Math.abs(velocity)/(ViewConfiguration.getScrollFriction()*physicalCoefficient));
    }

    private double getFlingDistance(double velocity){
        final double l=computeDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATIO - 1.0;
        // exp(k·l) equals the scaled speed raised to the power k, so the distance grows as a power
        // of velocity set by DECELERATION_RATIO.
        return ViewConfiguration.getScrollFriction()*physicalCoefficient*Math.exp(DECELERATION_RATIO / decelMinusOne * l);
    }

    @Override
    public int getFixScrollPos() {
        if (this.getChildCount() == 0) {
            return 0;
        }
        return findSnapPosition();
    }

    @Override
    public boolean canScrollHorizontally() {
        // In fixed mode the three items already fill the width, so there is nothing to scroll.
        if (getItemCount() == 3) {
            return false;
        } else {
            return super.canScrollHorizontally();
        }
    }

    public void setShowMoreButtonInterface(HasShowMoreButtonInterface showMoreButtonInterface) {
        this.showMoreButtonInterface = showMoreButtonInterface;
    }

    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        if(getChildCount()==0)
            return 0;
        if (getOrientation() == HORIZONTAL) {
            final int fixPos = findSnapPosition();
            final View fixView = findViewByPosition(fixPos);

            // The item width comes from the snap view. The vertical branch below instead uses the
            // first attached child's position and height.
            return computeTargetPosition(velocityX, fixView.getLeft(), fixView.getWidth(), fixPos);
        } else {
            return computeTargetPosition(velocityY, getChildAt(0).getTop(), getChildAt(0).getHeight(), getPosition(getChildAt(0)));
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Three items are laid out into fixed thirds on every pass. The flag records that
        // fixed mode is applied.
        if (getItemCount() == 3) {
            // Entering fixed mode drops all views; later passes scrap them, so changed items are
            // rebound and unchanged ones reused.
            if (fixedLayout) {
                detachAndScrapAttachedViews(recycler);
            } else {
                removeAllViews();
                recycler.clear();
            }
            fixedLayout = true;

            viewHeight = getHeight();
            viewWidth = getWidth();

            // The width is split into sixths so that each item spans two of them, one third.
            // Example: width 1080 gives increment 180, lefts of 1, 361 and 721, each 360 wide. A
            // height spec of 0 leaves the height unconstrained.
            final int increment = getWidth() / 6;

            for (int i = 0; i < 3; i++) {
                final View view = recycler.getViewForPosition(i);
                addView(view);
                view.measure(View.MeasureSpec.EXACTLY | (increment * 2), 0);
                layoutDecorated(view, (i * 2 * increment) + 1, 0, view.getMeasuredWidth() + i * 2 * increment, view.getMeasuredHeight());
            }

        } else if(getItemCount() != 3) {
            // Leaving fixed mode drops its views and the recycler cache before the default linear
            // layout runs.
            if (fixedLayout) {
                fixedLayout = false;
                removeAllViews();
                recycler.clear();
            }
            super.onLayoutChildren(recycler, state);
        }
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position){
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the shift that puts the view's center on the box's center, ignoring
                // snapPreference. Example: box 0..1080 and view 600..900 give 540 - 750 = -210.
                return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
            }
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return WSnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        targetPosition = position;
        startSmoothScroll(linearSmoothScroller);
    }
}
