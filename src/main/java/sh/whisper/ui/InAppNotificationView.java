/*
 * Shows a chat conversation as a banner that slides in from the top and hides itself after a
 * delay. The user can swipe it sideways or upward to dismiss it, or tap it to open the
 * conversation, passing a PIN check first when one is not yet validated. Three conversation fields
 * hold the shared state: the one on screen, one queued while a slide-out runs, and one waiting on
 * the PIN result. The slide-in end listener schedules hideRunnable on the handler. The slide-out
 * end listener either hides the view or chains straight into the queued conversation. Touch
 * handling records the down position, locks onto one swipe axis, and on release picks between
 * dismissing and snapping back.
 */
package sh.whisper.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import sh.whisper.FirebaseService;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.tracking.WhisperAnalytics;

public class InAppNotificationView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, Subscriber {
   /**
    * All durations here are in milliseconds. snapDuration is used for snapping back and for
    * horizontal dismissal, while vertical dismissal uses half of it.
    */
   private static final int autoHideDelay = 3500;
   private static final int slideInDuration = 300;
   private static final int slideOutDuration = 150;
   private static final int snapDuration = 200;

   /* Views for displaying data */
   private ImageView iconView;
   private WTextView messageText;

   /* Conversation data for rendering the view */
   private Conversation currentConversation;
   /**
    * Set only while the slide-out animation is running; the slide-out end listener displays it and
    * then clears it.
    */
   private Conversation queuedConversation;
   /**
    * Holds the conversation that was tapped while the PIN was not validated; it is opened only
    * when a pin_complete event arrives.
    */
   private Conversation pendingConversation;

   /* Variables for handling touch events */
   private int height;
   private int width;
   private int minFlingVelocity;
   private int maxFlingVelocity;
   private int touchSlop;
   /**
    * downX stays nonzero while a touch is in progress. hideRunnable reads it to avoid sliding out
    * under the user's finger.
    */
   private float downX;
   private float downY;
   /**
    * Holds the drag distance at the moment a swipe was recognised. onTouch adds it to every
    * incoming event with offsetLocation, and resetTouchState sets it back to zero.
    */
   private float offsetX;
   private float offsetY;
   /**
    * At most one of these flags is set per gesture: each is only set while the other is false, and
    * both are cleared in resetTouchState.
    */
   private boolean horizontalSwiping;
   private boolean verticalSwiping;
   private VelocityTracker velocityTracker;

   /* Animations for transitioning between states */
   private ObjectAnimator slideInAnimator;
   private ObjectAnimator slideOutAnimator;

   private Handler handler = new Handler();
   private Runnable hideRunnable = new Runnable() {
      @Override
      public void run() {
         //Only hide the view if we aren't currently touching it
         if (downX == 0) {
            slideOutAnimator.start();
         }
      }
   };

   public InAppNotificationView(Context context) {
      super(context);
      initView(context);
   }

   public InAppNotificationView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   public InAppNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initView(context);
   }

   @TargetApi(21)
   public InAppNotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      initView(context);
   }

   /**
    * Once a swipe starts, this stops the parent from intercepting further events and feeds this
    * view a cancel copy of the event. That abandons the press in progress, so releasing after a
    * swipe does not also count as a click.
    */
   private void cancelParentTouch(MotionEvent event) {
      getParent().requestDisallowInterceptTouchEvent(true);
      MotionEvent cancelEvent = MotionEvent.obtain(event);
      // Combines ACTION_CANCEL with the original pointer index shifted into the action's
      // pointer-index bits.
      cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
      onTouchEvent(cancelEvent);
      cancelEvent.recycle();
   }

   /**
    * Restarts the auto-hide timer at half the normal delay (1750 ms) and eases the translation
    * back to zero. Clearing the listener stops an earlier slideOut listener from firing hide(true)
    * at the end of this snap.
    */
   private void animateBack() {
      handler.removeCallbacks(hideRunnable);
      handler.postDelayed(hideRunnable, autoHideDelay / 2);
      animate().setInterpolator(new AccelerateDecelerateInterpolator()).translationX(0).translationY(0).setDuration(snapDuration)
            .setListener(null);
   }

   /**
    * Returns the view to its hidden resting state: it cancels any pending auto-hide and both
    * animators, resets translation and drops the current conversation. Passing true also removes
    * the chat notification through FirebaseService.
    */
   private void hide(boolean cancelNotification) {
      this.setVisibility(GONE);
      this.setTranslationX(0);
      this.setTranslationY(0);
      handler.removeCallbacks(hideRunnable);
      this.slideInAnimator.cancel();
      this.slideOutAnimator.cancel();
      currentConversation = null;
      if (cancelNotification) {
         FirebaseService.cancelNotificationForType(FirebaseService.NotificationType.CHAT.id);
      }
   }

   private void initView(Context context) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.in_app_notification_view, this);
      this.setVisibility(GONE);
      this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
      this.setOnClickListener(this);
      this.setOnTouchListener(this);
      createAnimators();
      iconView = (ImageView) findViewById(R.id.in_app_notification_icon);
      messageText = (WTextView) findViewById(R.id.in_app_notification_text);

      final ViewConfiguration vc = ViewConfiguration.get(context);
      touchSlop = vc.getScaledTouchSlop();
      // Multiplies the platform minimum fling velocity by 16, so only a fast flick counts as a
      // fling on release.
      minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
      maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
   }

   /**
    * Must run only while velocityTracker is non-null, because it recycles the tracker; both
    * callers check for null first.
    */
   private void resetTouchState() {
      velocityTracker.recycle();
      velocityTracker = null;
      offsetX = 0;
      offsetY = 0;
      downX = 0;
      downY = 0;
      horizontalSwiping = false;
      verticalSwiping = false;
   }

   private void createAnimators() {
      // The banner height is both the slide distance and the basis of the swipe-up threshold in
      // onTouch.
      height = getResources().getDimensionPixelSize(R.dimen.in_app_notification_height);

      // Animates Y from one banner height above its spot down to 0. The start listener makes the
      // view visible, and the end listener starts the 3500 ms hide timer.
      this.slideInAnimator = ObjectAnimator.ofFloat(this, View.Y, -height, 0);
      this.slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      this.slideInAnimator.setDuration(slideInDuration);
      this.slideInAnimator.addListener(new AnimatorListenerAdapter() {

         @Override
         public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, autoHideDelay);
         }

         @Override
         public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            InAppNotificationView.this.setVisibility(VISIBLE);
         }
      });

      // When this slide-out finishes, the view hides if nothing is queued. Otherwise the queued
      // conversation is shown, the queue is cleared and the banner slides in again.
      this.slideOutAnimator = ObjectAnimator.ofFloat(this, View.Y, 0, -height);
      this.slideOutAnimator.setInterpolator(new AccelerateInterpolator());
      this.slideOutAnimator.setDuration(slideOutDuration);
      this.slideOutAnimator.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (queuedConversation == null) {
               hide(false);
            } else {
               setupViewsForConversation(queuedConversation);
               queuedConversation = null;
               slideInAnimator.start();
            }
         }
      });
   }

   /**
    * dismiss true slides the banner horizontally to endValue over 200 ms; false slides it
    * vertically over 100 ms. Either way the end listener calls hide(true), which also clears the
    * system chat notification.
    */
   private void slideOut(boolean dismiss, int endValue) {
      AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            hide(true);
         }
      };

      if (dismiss) {
         animate().translationX(endValue).setDuration(snapDuration).setListener(listener);
      } else {
         animate().translationY(endValue).setDuration(snapDuration / 2).setListener(listener);
      }
   }

   private void setupViewsForConversation(Conversation conversation) {
      if (conversation != null) {
         this.currentConversation = conversation;
         // The label comes from partnerId, and getDisplayName() is passed to Picasso as the image
         // source, with a loading placeholder and an error drawable. A null conversation leaves
         // the views and currentConversation unchanged.
         this.messageText.setText(conversation.partnerId);
         Whisper.picasso.load(conversation.getDisplayName())
               .placeholder(R.drawable.w_loading_small)
               .error(R.drawable.no_whisper_thumb)
               .fit()
               .centerCrop()
               .into(iconView);
      }
   }

   @Override
   public void event(String event, String returnEvent, Bundle bundle) {
      // Both PIN outcomes unsubscribe this view and clear the pending conversation; only
      // pin_complete opens it.
      if ("pin_complete".equals(event)) {
         if (pendingConversation != null) {
            Bundle convoBundle = new Bundle();
            convoBundle.putParcelable("c", pendingConversation);
            EventBus.dispatchEvent("add_message_fragment", null, convoBundle);
         }
         EventBus.unsubscribeFromAll(this);
         pendingConversation = null;
      } else if ("pin_cancel".equals(event)) {
         EventBus.unsubscribeFromAll(this);
         pendingConversation = null;
      }
   }

   @Override
   public void onClick(View v) {
      // Without a validated PIN, the view subscribes to both PIN events before asking for the PIN
      // screen. currentConversation is copied to pendingConversation before hide(false) clears it.
      if (Pin.isValidated(Whisper.getAppContext())) {
         if (currentConversation != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("c", currentConversation);
            EventBus.dispatchEvent("add_message_fragment", null, bundle);
         }
      } else {
         EventBus.subscribe("pin_complete", this);
         EventBus.subscribe("pin_cancel", this);
         EventBus.publishEvent("showpin");
         pendingConversation = currentConversation;
      }
      hide(false);
      WhisperAnalytics.trackEvent2("Push Opened", new Pair<>("Type", FirebaseService.NotificationType.CHAT.id));
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Drops every EventBus subscription, so a pending PIN result is not delivered to a view that
      // has left the window.
      EventBus.unsubscribeFromAll(this);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      event.offsetLocation(offsetX, offsetY);
      // Width is read lazily on the first touch, because getWidth() is 0 until layout has run.
      if (width < 1) {
         width = getWidth();
      }
      switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
         downX = event.getRawX();
         downY = event.getRawY();
         velocityTracker = VelocityTracker.obtain();
         velocityTracker.addMovement(event);
         // Returning false lets the view's own touch handling see the down event, so a plain tap
         // still reaches onClick.
         return false;
      }
      case MotionEvent.ACTION_CANCEL: {
         if (velocityTracker == null) {
            break;
         }

         animateBack();
         resetTouchState();
         break;
      }
      case MotionEvent.ACTION_UP: {
         if (velocityTracker == null) {
            break;
         }

         velocityTracker.addMovement(event);
         // Passing 1000 makes the velocities pixels per second, the same unit as the
         // ViewConfiguration fling limits.
         velocityTracker.computeCurrentVelocity(1000);
         float deltaX = event.getRawX() - downX;
         float velocityX = velocityTracker.getXVelocity();
         float velocityXMax = Math.abs(velocityX);
         float deltaY = event.getRawY() - downY;
         float velocityY = velocityTracker.getYVelocity();
         float velocityYMax = Math.abs(velocityY);
         boolean dismiss = false;
         boolean slideDown = false;
         int animTo = 0;
         if (horizontalSwiping) {
            // A drag past half the width dismisses outright; for example, with a width of 1080
            // that means |deltaX| > 540. Otherwise a fling within the velocity limits is
            // considered.
            if (Math.abs(deltaX) > width / 2) {
               dismiss = true;
               animTo = deltaX > 0 ? width : -width;
            } else if (minFlingVelocity <= velocityXMax && velocityXMax <= maxFlingVelocity) {
               // A fling dismisses only when it points the same way as the drag. For example, a
               // drag right by 100 followed by a leftward fling of -3000 gives false, and the
               // banner snaps back.
               dismiss = (velocityX < 0) == (deltaX < 0);
               animTo = velocityX > 0 ? width : -width;
            }
         } else if (verticalSwiping) {
            if (deltaY < 0) {
               // Only upward movement counts: either a drag past half the banner height or an
               // upward fling within the velocity limits. A downward drag always snaps back.
               if ((-deltaY > height / 2) || (velocityY < 0 && minFlingVelocity <= velocityYMax && velocityYMax <= maxFlingVelocity)) {
                  animTo = -height;
                  slideDown = true;
               }
            }
         }
         if (dismiss || slideDown) {
            slideOut(dismiss, animTo);
         } else if (horizontalSwiping || verticalSwiping) {
            animateBack();
         }
         resetTouchState();
         break;
      }
      case MotionEvent.ACTION_MOVE: {
         if (velocityTracker == null) {
            break;
         }
         velocityTracker.addMovement(event);
         float deltaX = event.getRawX() - downX;
         float deltaY = event.getRawY() - downY;

         // Whichever axis first moves beyond the touch slop wins the gesture. The translation
         // subtracts the slop so the banner does not jump when dragging begins.
         if (!verticalSwiping && Math.abs(deltaX) > touchSlop) {
            horizontalSwiping = true;
            offsetX = deltaX;
            setTranslationX(deltaX - (deltaX > 0 ? touchSlop : -touchSlop));
            cancelParentTouch(event);
            return true;
         } else if (!horizontalSwiping && Math.abs(deltaY) > touchSlop) {
            verticalSwiping = true;
            offsetY = deltaY;
            // Vertical translation is clamped to 0 or less, so the banner can be pulled up but not
            // down. With a slop of 24, deltaY -100 gives -76, while deltaY +100 gives 76 and is
            // clamped to 0.
            setTranslationY(Math.min(0, deltaY - (deltaY > 0 ? touchSlop : -touchSlop)));
            cancelParentTouch(event);
            return true;
         }

         break;
      }
      }
      return false;
   }

   /**
    * If the banner is hidden, it fills in and slides in. If a slide-out is running, the
    * conversation is queued for the slide-out end listener. Otherwise the content is swapped only
    * for a different groupToken; the same groupToken changes nothing, and the hide timer is not
    * restarted.
    */
   public void showConversation(Conversation conversation) {
      //If we aren't showing anything just show the view and populate the data
      if (this.getVisibility() == GONE) {
         setupViewsForConversation(conversation);
         slideInAnimator.start();
      } else if (slideOutAnimator.isStarted()) {
         //If the slide out animation has started we queue up the new conversation
         queuedConversation = conversation;
      } else {
         if (conversation != null) {
            //Swap in the new conversation and restart the hide timer
            if (currentConversation == null || !currentConversation.groupToken.equals(conversation.groupToken)) {
               setupViewsForConversation(conversation);
               handler.removeCallbacks(hideRunnable);
               handler.postDelayed(hideRunnable, autoHideDelay);
            }
         }
      }
   }
}
