/*
 * Declares the contract that a web content view must meet for the rest of the program. It covers
 * page loading and history, JavaScript bridging, find-in-page, settings and clients, plus a large
 * set of view, view-group, layout, focus, drawing, scrolling, input and accessibility operations
 * named and typed like Android's WebView, ViewGroup and View methods. Callers depend on this type
 * rather than on a concrete view class. Clients, listeners, settings, history lists, hit results
 * and JavaScript results therefore pass through the program's own types, not platform web types.
 * Four nested interfaces carry results from an implementation back to its callers: find progress,
 * new pictures, visual-state completion and hit tests.
 */
package com.wellebex.gmubase.webview;

import android.animation.LayoutTransition;
import android.animation.StateListAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewStructure;
import android.view.ViewTreeObserver;
import android.view.WindowId;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.webview.client.IWebViewClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Every member is abstract, so an implementing class must supply all of these methods. Adding a
 * method here breaks each implementer until it adds the method too, unless the new member is given
 * a default body.
 */
public interface IWebviewInterface {
	/**
	 * The three codes are -1, 0 and 1, so a single sign test separates them: negative, zero,
	 * positive. Interface fields are implicitly public static final compile-time constants, so
	 * callers inline their values when compiled. Changing a value means recompiling every class
	 * that reads it.
	 */
	int CALL_FALSE = -1;
	int CALL_SUPER = 0;
	int CALL_TRUE = 1;

	void clearView();

	/**
	 * Named and typed like View.checkInputConnectionProxy, which takes another view and answers
	 * with a boolean whether that view's input connection may stand in for this one.
	 */
	boolean checkInputConnectionProxy(View otherView);

	/**
	 * Takes nothing and returns nothing, so whatever it applies must come from state the
	 * implementation already holds. The effect can only be seen afterwards, for example through
	 * getWebSettings.
	 */
	public void configWebSetting();

	/**
	 * Returns the composed address as a String built from the given URL and GmuConfig. The
	 * signature does not load anything, so a caller that wants the page must still pass the result
	 * to one of the loadUrl overloads.
	 */
	public String composeUrl(String originUrl, GmuConfig gmuConfig);

	/**
	 * Listener to receive notifications on find results.
	 *
	 * @see #setFindListener(IFindListener)
	 */
	public static interface IFindListener {

		/**
		 * Notifies the listener about progress made by a find operation.
		 *
		 * @param activeMatchOrdinal  the zero-based ordinal of the currently selected match
		 * @param numberOfMatches     how many matches have been found
		 * @param isDoneCounting      whether the find operation has actually completed
		 */
		void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
		                          boolean isDoneCounting);
	}


	/**
	 * This listener is used to receive a notification of a new WebView
	 * picture.
	 */
	@Deprecated
	public static interface IPictureListener {
		/**
		 * Notify the listener that a new picture is available.
		 *
		 * @param view The {@link IWebviewInterface} the picture belongs to.
		 * @param picture The new picture.
		 */
		@Deprecated
		public void onNewPicture(IWebviewInterface view, Picture picture);
	}

	/**
	 * IWebDownloadListener is not imported, so Java resolves it in this same package; a platform
	 * DownloadListener cannot be passed here directly.
	 */
	public void setDownloadListener(IWebDownloadListener listener);

	/**
	 * Results of findAll and findNext arrive through this listener rather than as return values.
	 * For example, if the second of five matches is selected, the call is onFindResultReceived(1,
	 * 5, ...) because the ordinal counts from zero; clearMatches resets the highlighted matches.
	 */
	public void setFindListener(IFindListener iFindListener);

	/**
	 * Marked deprecated, so any caller that still uses it gets a compiler warning; the listener it
	 * takes receives this interface, not a platform view.
	 */
	@Deprecated
	public void setPictureListener(IPictureListener listener);

	/**
	 * The name string is the only handle for later removal: removeJavascriptInterface takes the
	 * same name, so keep the exact string used here to unregister the object.
	 */
	public void addJavascriptInterface(Object object, String name);

	@Deprecated
	void setMapTrackballToArrowKeys(boolean saveImages);

	public void flingScroll(int pageX, int pageY);

	/**
	 * Deprecated together with canZoomOut. The zoomIn and zoomOut methods further down report
	 * through their own boolean results whether a zoom step happened.
	 */
	@Deprecated
	public boolean canZoomIn();

	@Deprecated
	public boolean canZoomOut();

	@Deprecated
	public boolean showFindDialog(String text, boolean caseSensitive);

	/**
	 * To cancel work queued through post, postDelayed or postOnAnimation, pass the same Runnable
	 * instance that was posted; a different instance with equal behavior is a different object.
	 */
	public boolean removeCallbacks(Runnable what);

	public void removeOnUnhandledKeyEventListener(View.OnUnhandledKeyEventListener listener);

	/**
	 * Part of the lifecycle group with onPause, onResume, pauseTimers and resumeTimers. It returns
	 * nothing, so a caller gets no signal that teardown finished.
	 */
	public void destroy();

	public String getOriginalUrl();

	public String getUrl();

	public String getTitle();

	public Bitmap getFavicon();

	/**
	 * Overloads getDrawingCache(boolean) further down; the two share one name, and the boolean
	 * variant differs only by its argument.
	 */
	public Bitmap getDrawingCache();

	/**
	 * Takes the program's IWebViewClient from its client subpackage, not
	 * android.webkit.WebViewClient, so page callbacks reach callers only through that type.
	 */
	public void setWebViewClient(IWebViewClient client);

	/**
	 * Returns the program's AbstractWebBackForwardList from this package rather than a platform
	 * list, so history entries are read through that type.
	 */
	public AbstractWebBackForwardList copyWebBackForwardList();

	public void setInitialScale(int scaleInPercent);

	public void clearFormData();

	/**
	 * The boolean decides whether on-disk files are cleared as well as in-memory ones, matching
	 * WebView.clearCache.
	 */
	public void clearCache(boolean includeDiskFiles);

	public void clearSslPreferences();

	public void clearHistory();

	public void clearMatches();

	/**
	 * The chrome client type comes from the chromeclient subpackage, separate from the
	 * IWebViewClient set by setWebViewClient; the two are registered independently.
	 */
	public void setWebChromeClient(IWebChromeClient client);

	public Bitmap getDrawingCache(boolean aliveOnly);

	/**
	 * Exposes IWebSettings from this package rather than android.webkit.WebSettings, so
	 * configuration written elsewhere must go through that interface.
	 */
	public IWebSettings getWebSettings();

	/**
	 * Pairs with resumeTimers. These are separate from onPause and onResume, so pausing one view's
	 * lifecycle and pausing timers are two distinct calls.
	 */
	public void pauseTimers();

	public void resumeTimers();

	/**
	 * Because onComplete receives the id given at posting time, one callback object can serve
	 * several posts. For example, posting ids 1 and 2 with the same callback lets onComplete(2)
	 * identify the second request.
	 */
	public static interface IVisualStateCallback {
		/**
		 * @param requestId The identifier passed to {@link #postVisualStateCallback} when this
		 *        callback was posted.
		 */
		public void onComplete(long requestId);
	}

	/**
	 * The requestId is any caller-chosen long; nothing here checks it for uniqueness, so callers
	 * that post several requests must keep their own ids distinct.
	 */
	public void postVisualStateCallback(long requestId, IVisualStateCallback callback);

	public int getId();

	/**
	 * Uses the same SparseArray as restoreHierarchyState. View state saved this way is keyed by
	 * view id, so restoring finds state only for views whose ids match those used when it was
	 * saved.
	 */
	public void saveHierarchyState(SparseArray<Parcelable> container);

	public void restoreHierarchyState(SparseArray<Parcelable> container);

	public void setKeepScreenOn(boolean keepScreenOn);

	/**
	 * The final modifiers on interface parameters are not part of the method signature, so
	 * implementers may declare these parameters without final.
	 */
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty);

	/**
	 * Five addView overloads follow; they differ only in whether an index, layout params, or a
	 * width and height pair is given, matching the ViewGroup.addView family.
	 */
	public void addView(View child, int index, ViewGroup.LayoutParams params);

	public void addView(View child, ViewGroup.LayoutParams params);

	public void addView(View child);

	public void addView(View child, int index);

	public void addView(View child, int width, int height);

	public void removeViewAt(int index);

	/**
	 * Removes a run of consecutive children: removeViews(2, 3) removes the children at indices 2,
	 * 3 and 4, so later children shift down by three.
	 */
	public void removeViews(int start, int count);

	/**
	 * The InLayout variants match ViewGroup's forms meant for use while a layout pass is running,
	 * where a normal remove would request another layout.
	 */
	public void removeViewsInLayout(int start, int count);

	public void removeViewInLayout(View view);

	public void requestTransparentRegion(View child);

	public void removeAllViews();

	public void removeAllViewsInLayout();

	public void bringChildToFront(View child);

	public void clearChildFocus(View child);

	public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener);

	public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener);

	public boolean restoreDefaultFocus();

	public int indexOfChild(View child);

	public void setMotionEventSplittingEnabled(boolean split);

	public void recomputeViewAttributes(View child);

	public void bringToFront();

	public boolean isAlwaysDrawnWithCacheEnabled();

	public void onDescendantInvalidated(View child, View target);

	public void goBack();

	public void goForward();

	public void requestFocusNodeHref(Message hrefMsg);

	/**
	 * Returns the nested IHitTestResult, which exposes only an int type and a String extra,
	 * instead of a platform hit-test result.
	 */
	IHitTestResult getWebHitTestResult();

	public void setScrollContainer(boolean isScrollContainer);

	/**
	 * setLayerPaint further down changes only the Paint of the current layer, while this call sets
	 * the layer type and paint together.
	 */
	public void setLayerType(int layerType, Paint paint);

	public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType);

	public void findViewsWithText(ArrayList<View> outViews, CharSequence searched, int flags);

	/**
	 * The result type T is inferred from the assignment target. If the view found is of another
	 * class, the ClassCastException is raised at the caller's assignment at run time, not at
	 * compile time. The same holds for findViewById and requireViewById.
	 */
	public <T extends View> T findViewWithTag(Object tag);

	public View focusSearch(View focused, int direction);

	public void unscheduleDrawable(Drawable who, Runnable what);

	public void addOnAttachStateChangeListener(View.OnAttachStateChangeListener listener);

	public void focusableViewAvailable(View v);

	public boolean isInTouchMode();

	public void forceLayout();

	/**
	 * loadDataWithBaseURL takes a base URL and a history URL as well; this shorter form has no
	 * base URL for resolving relative links in the data.
	 */
	public void loadData(String data, String mimeType, String encoding);

	public void setPivotX(float pivotX);

	public void setPivotY(float pivotY);

	public void setTranslationX(float translationX);

	public void setTranslationY(float translationY);

	public void setX(float x);

	public void setY(float y);

	public void setRotation(float rotation);

	public void setRotationX(float rotationX);

	public void setRotationY(float rotationY);

	public void setScaleX(float scaleX);

	public void setScaleY(float scaleY);

	public void setAlpha(float alpha);

	public void requestLayout();

	public void setContentDescription(CharSequence contentDescription);

	public int getSolidColor();

	/**
	 * Returns a boolean like View.postDelayed, where false means the action was not queued. Cancel
	 * it with removeCallbacks and the same Runnable.
	 */
	public boolean postDelayed(Runnable action, long delayMills);

	public void loadDataWithBaseURL(String url, String data, String mimeType, String encoding, String historyUrl);

	public void setVerticalScrollbarPosition(int position);

	public void setOnScrollChangeListener(View.OnScrollChangeListener l);

	public void setOnFocusChangeListener(View.OnFocusChangeListener l);

	public void setOnLongClickListener(View.OnLongClickListener l);

	public void setScrollBarSize(int scrollBarSize);

	public void setFadingEdgeLength(int length);

	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled);

	public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled);

	/**
	 * Sets left and right in absolute terms; setPaddingRelative uses start and end, which swap
	 * sides under right-to-left layout direction.
	 */
	public void setPadding(int left, int top, int right, int bottom);

	/**
	 * Only bits set in mask are changed. For example, indicators 0b01 with mask 0b11 sets the
	 * first indicator and clears the second, while bits outside the mask keep their state.
	 */
	public void setScrollIndicators(int indicators, int mask);

	public void setScrollIndicators(int indicators);

	public void setClipToPadding(boolean clipToPadding);

	/**
	 * Deprecated, as are onChildViewRemoved and onGlobalFocusChanged; these three have the
	 * signatures of hierarchy-change and global-focus callbacks.
	 */
	@Deprecated
	public void onChildViewAdded(View parent, View child);

	@Deprecated
	public void onChildViewRemoved(View parent, View child);

	@Deprecated
	public void onGlobalFocusChanged(View oldFocus, View newFocus);

	public View keyboardNavigationClusterSearch(View currentCluster, int direction);

	/**
	 * Keyed tags from getTag(int) and setTag(int, Object) are stored apart from the single tag of
	 * setTag(Object) and getTag(), so setting one does not replace the other.
	 */
	public Object getTag(int key);

	public void setTag(Object tag);

	public void setTag(int key, final Object tag);

	public boolean performHapticFeedback(int feedbackConstant, int flags);

	public void setClipBounds(Rect clipBounds);

	/**
	 * scrollTo sets an absolute offset and scrollBy adds to the current one: from (10, 20),
	 * scrollBy(5, -5) gives (15, 15), as scrollTo(15, 15) would.
	 */
	public void scrollTo(int x, int y);

	public void scrollBy(int x, int y);

	/**
	 * This group posts or performs redraw requests. The rectangle overloads limit the area, given
	 * as left, top, right, bottom, and the Delayed forms take milliseconds first.
	 */
	public void postInvalidateOnAnimation(int left, int top, int right, int bottom);

	public void postInvalidateOnAnimation();

	public void invalidate(int l, int t, int r, int b);

	public void invalidate();

	public void invalidate(Rect dirty);

	public void postInvalidate();

	public void postInvalidate(int left, int top, int right, int bottom);

	public void postInvalidateDelayed(long delayMilliseconds, int left, int top, int right, int bottom);

	public void postInvalidateDelayed(long delayMilliseconds);

	public String getTransitionName();

	public void setSaveFromParentEnabled(boolean enabled);

	public void cancelLongPress();

	public void setAlwaysDrawnWithCacheEnabled(boolean alwaysDrawnWithCacheEnabled);

	public void setContextClickable(boolean contextClickable);

	/**
	 * The on-methods act on this view alone; the dispatch-methods named like them match
	 * ViewGroup's forms that also pass the event down to children.
	 */
	public void onFinishTemporaryDetach();

	public void dispatchFinishTemporaryDetach();

	public void onStartTemporaryDetach();

	public void dispatchStartTemporaryDetach();

	public void setScrollBarDefaultDelayBeforeFade(int defaultDelay);

	public void setScrollBarFadeDuration(int duration);

	public void setScrollbarFadingEnabled(boolean fadeScrollbars);

	public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled);

	public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled);

	public void setOnHoverListener(View.OnHoverListener l);

	public void setOnKeyListener(View.OnKeyListener l);

	public void setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener l);

	/**
	 * Belongs with setNestedScrollingEnabled, startNestedScroll, the dispatchNested methods and
	 * stopNestedScroll. A nested scroll is started, dispatched step by step, then stopped, in that
	 * order.
	 */
	public boolean isNestedScrollingEnabled();

	public void setForegroundGravity(int gravity);

	public void scheduleLayoutAnimation();

	public void setLayoutAnimation(LayoutAnimationController controller);

	public void setLayoutAnimationListener(Animation.AnimationListener animationListener);

	public boolean isAnimationCacheEnabled();

	public void setAddStatesFromChildren(boolean addsStates);

	public void setClipChildren(boolean clipChildren);

	public void setLayoutTransition(LayoutTransition transition);

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);

	public void dispatchSystemUiVisibilityChanged(int visible);

	public void onWindowSystemUiVisibilityChanged(int visible);

	public void dispatchWindowSystemUiVisiblityChanged(int visible);

	public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility);

	public void offsetRectIntoDescendantCoords(View descendant, Rect rect);

	public void offsetDescendantRectToMyCoords(View descendant, Rect rect);

	public void addExtraDataToAccessibilityNodeInfo(AccessibilityNodeInfo info, String extraDataKey, Bundle arguments);

	public void setVerticalScrollbarOverlay(boolean overlay);

	/**
	 * Matches View.getLocationOnScreen: the caller supplies an int array of at least two elements,
	 * which is filled with x then y; getLocationInWindow uses the same convention.
	 */
	public void getLocationOnScreen(int[] outLocation);

	public String[] getAutofillHints();

	public void setOverScrollMode(int overScrollMode);

	public boolean post(Runnable action);

	public int getAccessibilityLiveRegion();

	/**
	 * Deprecated and returns an int, while the asynchronous results go to the IFindListener set
	 * through setFindListener; findNext(true) moves forward and findNext(false) moves back.
	 */
	@Deprecated
	public int findAll(String find);

	public void findNext(boolean forward);

	public void invokeZoomPicker();

	public void requestImageRef(Message msg);

	public void dispatchWindowVisibilityChanged(int visibility);

	public boolean onGenericMotionEvent(MotionEvent event);

	public View findFocus();

	public void invalidateDrawable(Drawable drawable);

	public boolean hasWindowFocus();

	public void dispatchWindowFocusChanged(boolean hasFocus);

	public void onWindowFocusChanged(boolean hasWindowFocus);

	/**
	 * Overloads loadUrl(String) further down; this form also carries extra HTTP request headers as
	 * a name-to-value map.
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders);

	public void setDrawingCacheEnabled(boolean enabled);

	public AccessibilityNodeInfo createAccessibilityNodeInfo();

	public void stopLoading();

	public void reload();

	public boolean canGoBack();

	public boolean canGoForward();

	/**
	 * Reads back the two values set together by setRendererPriorityPolicy, the requested priority
	 * and the waived-when-not-visible flag.
	 */
	public boolean getRendererPriorityWaivedWhenNotVisible();

	public int getRendererRequestedPriority();

	public boolean getKeepScreenOn();

	public boolean getFitsSystemWindows();

	public boolean getClipToOutline();

	public int getScrollBarStyle();

	public void setScrollBarStyle(int style);

	public int getVerticalFadingEdgeLength();

	public int getHorizontalFadingEdgeLength();

	public int getVerticalScrollbarWidth();

	public boolean isHardwareAccelerated();

	public int getScrollY();

	public int getScrollX();

	public boolean isScrollContainer();

	public boolean isInEditMode();

	public void setId(int id);

	public void setOutlineProvider(ViewOutlineProvider provider);

	public int getOutlineSpotShadowColor();

	public int getOutlineAmbientShadowColor();

	public void setBackgroundTintMode(PorterDuff.Mode tintMode);

	public void destroyDrawingCache();

	public void setElevation(float elevation);

	public float getElevation();

	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info);

	public void setBackgroundColor(int color);

	public void setPaddingRelative(int start, int top, int end, int bottom);

	public void setLayoutParams(ViewGroup.LayoutParams params);

	public int getLeft();

	public int getRight();

	public int getTop();

	public boolean isLayoutDirectionResolved();

	public boolean isTextDirectionResolved();

	public boolean isTextAlignmentResolved();

	public boolean onTouchEvent(MotionEvent event);

	public void scheduleDrawable(Drawable drawable, Runnable runnable, long when);

	public void setTranslationZ(float translationZ);

	public void setTouchDelegate(TouchDelegate delegate);

	public TouchDelegate getTouchDelegate();

	public ViewGroupOverlay getOverlay();

	public int getLabelFor();

	public boolean showContextMenu(float x, float y);

	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex);

	/**
	 * The single-argument startActionMode further down omits the type; the startActionModeForChild
	 * pair takes the same arguments plus the originating child view.
	 */
	public ActionMode startActionMode(ActionMode.Callback callback, int type);

	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

	public boolean requestFocus(int direction, Rect previouslyFocusedRect);

	public void addFocusables(ArrayList<View> views, int direction);

	public void addFocusables(ArrayList<View> views, int direction, int focusableMode);

	public void addKeyboardNavigationClusters(Collection<View> views, int direction);

	public void addOnUnhandledKeyEventListener(View.OnUnhandledKeyEventListener listener);

	public boolean addStatesFromChildren();

	public void addTouchables(ArrayList<View> views);

	public ViewPropertyAnimator animate();

	public void announceForAccessibility(CharSequence text);

	public void autofill(SparseArray<AutofillValue> values);

	public void buildDrawingCache();

	public void buildDrawingCache(boolean autoScale);

	public void buildLayer();

	public boolean callOnClick();

	/**
	 * A negative step count means back and a positive one forward, as in WebView:
	 * canGoBackOrForward(-2) asks whether two history entries exist behind the current one, and
	 * goBackOrForward(-2) moves there.
	 */
	public boolean canGoBackOrForward(int steps);

	public boolean canResolveLayoutDirection();

	public boolean canResolveTextAlignment();

	public boolean canResolveTextDirection();

	public boolean canScrollHorizontally(int direction);

	public boolean canScrollVertically(int direction);

	public void cancelDragAndDrop();

	public void cancelPendingInputEvents();

	public Picture capturePicture();

	public void childDrawableStateChanged(View child);

	public void childHasTransientStateChanged(View child, boolean childHasTransientState);

	public void clearAnimation();

	public void clearDisappearingChildren();

	public void clearFocus();

	public void computeScroll();

	public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets);

	public void createContextMenu(ContextMenu menu);

	public WindowInsets dispatchApplyWindowInsets(WindowInsets insets);

	public boolean dispatchCapturedPointerEvent(MotionEvent event);

	public void dispatchConfigurationChanged(Configuration newConfig);

	public void dispatchDisplayHint(int hint);

	public boolean dispatchDragEvent(DragEvent event);

	public void dispatchDrawableHotspotChanged(float x, float y);

	/**
	 * dispatchKeyEventPreIme reaches the view before an input method sees the key, and
	 * dispatchKeyEvent after, so handlers that must beat the keyboard belong in the PreIme path.
	 */
	public boolean dispatchKeyEvent(KeyEvent event);

	public boolean dispatchKeyEventPreIme(KeyEvent event);

	public boolean dispatchKeyShortcutEvent(KeyEvent event);

	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed);

	public boolean dispatchNestedPreFling(float velocityX, float velocityY);

	public boolean dispatchNestedPrePerformAccessibilityAction(int action, Bundle arguments);

	/**
	 * The parent reports what it used in consumed, indexed x then y. For example, with dy of 30
	 * and a parent that takes 10, consumed[1] becomes 10 and the child scrolls the remaining 20.
	 */
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow);

	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow);

	public void dispatchPointerCaptureChanged(boolean hasCapture);

	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);

	public void dispatchProvideAutofillStructure(ViewStructure structure, int flags);

	public void dispatchProvideStructure(ViewStructure structure);

	public void dispatchSetActivated(boolean activated);

	public void dispatchSetSelected(boolean selected);

	public boolean dispatchTouchEvent(MotionEvent event);

	public boolean dispatchTrackballEvent(MotionEvent event);

	public boolean dispatchUnhandledMove(View focused, int direction);

	/**
	 * Like requestFocusNodeHref and requestImageRef, the answer comes back asynchronously in the
	 * given Message rather than as a return value.
	 */
	public void documentHasImages(Message response);

	public void draw(Canvas canvas);

	public void drawableHotspotChanged(float x, float y);

	public void endViewTransition(View view);

	/**
	 * ValueCallback is not imported, so it is this package's own type, as in saveWebArchive; the
	 * script's result reaches the caller through it, not as a return value.
	 */
	public void evaluateJavascript(String script, ValueCallback resultCallback);

	public <T extends View> T findViewById(int id);

	public View focusSearch(int direction);

	public void forceHasOverlappingRendering(boolean hasOverlappingRendering);

	@Deprecated
	public void freeMemory();

	public boolean gatherTransparentRegion(Region region);

	public CharSequence getAccessibilityClassName();

	public AccessibilityNodeProvider getAccessibilityNodeProvider();

	public int getAccessibilityTraversalAfter();

	public int getAccessibilityTraversalBefore();

	public float getAlpha();

	public Animation getAnimation();

	public IBinder getApplicationWindowToken();

	public int getAutofillType();

	public AutofillValue getAutofillValue();

	public Drawable getBackground();

	public ColorStateList getBackgroundTintList();

	public PorterDuff.Mode getBackgroundTintMode();

	public int getBaseline();

	public int getBottom();

	public float getCameraDistance();

	public View getChildAt(int index);

	public int getChildCount();

	public Rect getClipBounds();

	public boolean getClipBounds(Rect outRect);

	public boolean getClipChildren();

	public boolean getClipToPadding();

	public CharSequence getContentDescription();

	public int getContentHeight();

	public Context getContext();

	public boolean getDefaultFocusHighlightEnabled();

	public int getDescendantFocusability();

	public Display getDisplay();

	public int[] getDrawableState();

	public int getDrawingCacheBackgroundColor();

	public int getDrawingCacheQuality();

	public void getDrawingRect(Rect outRect);

	public long getDrawingTime();

	public boolean getFilterTouchesWhenObscured();

	public int getFocusable();

	public ArrayList<View> getFocusables(int direction);

	public View getFocusedChild();

	public void getFocusedRect(Rect r);

	public Drawable getForeground();

	public int getForegroundGravity();

	public ColorStateList getForegroundTintList();

	public PorterDuff.Mode getForegroundTintMode();

	public boolean getGlobalVisibleRect(Rect r);

	public boolean getGlobalVisibleRect(Rect r, Point globalOffset);

	public Handler getHandler();

	public boolean getHasOverlappingRendering();

	public int getHeight();

	public void getHitRect(Rect outRect);

	/**
	 * Returns a String array for the host and realm pair; setHttpAuthUsernamePassword stores under
	 * the same two keys, so both calls must use identical host and realm strings.
	 */
	public String[] getHttpAuthUsernamePassword(String host, String realm);

	public int getImportantForAutofill();

	public View getInflateView();

	public KeyEvent.DispatcherState getKeyDispatcherState();

	public int getLayerType();

	public LayoutAnimationController getLayoutAnimation();

	public int getLayoutDirection();

	public int getLayoutMode();

	public ViewGroup.LayoutParams getLayoutParams();

	public LayoutTransition getLayoutTransition();

	public boolean getLocalVisibleRect(Rect r);

	public void getLocationInWindow(int[] outLocation);

	public Matrix getMatrix();

	public int getMeasuredHeight();

	/**
	 * Unlike getMeasuredHeight, the AndAndState forms keep View's measured-state bits in the high
	 * bits of the int alongside the size.
	 */
	public int getMeasuredHeightAndState();

	public int getMeasuredState();

	public int getMeasuredWidth();

	public int getMeasuredWidthAndState();

	public int getMinimumHeight();

	public int getMinimumWidth();

	public int getNestedScrollAxes();

	public int getNextClusterForwardId();

	public int getNextFocusDownId();

	public int getNextFocusForwardId();

	public int getNextFocusLeftId();

	public int getNextFocusRightId();

	public int getNextFocusUpId();

	public View.OnFocusChangeListener getOnFocusChangeListener();

	public ViewOutlineProvider getOutlineProvider();

	public int getOverScrollMode();

	public int getPaddingBottom();

	public int getPaddingEnd();

	public int getPaddingLeft();

	public int getPaddingRight();

	public int getPaddingStart();

	public int getPaddingTop();

	public ViewParent getParent();

	public int getPersistentDrawingCache();

	public float getPivotX();

	public float getPivotY();

	public PointerIcon getPointerIcon();

	public int getProgress();

	public Resources getResources();

	public boolean getRevealOnFocusHint();

	public View getRootView();

	public WindowInsets getRootWindowInsets();

	public float getRotation();

	public float getRotationX();

	public float getRotationY();

	/**
	 * A single scale factor, separate from getScaleX and getScaleY, which are the view's own
	 * transform values set by setScaleX and setScaleY.
	 */
	public float getScale();

	public float getScaleX();

	public float getScaleY();

	public int getScrollBarDefaultDelayBeforeFade();

	public int getScrollBarFadeDuration();

	public int getScrollBarSize();

	public int getScrollIndicators();

	public StateListAnimator getStateListAnimator();

	public int getSystemUiVisibility();

	public Object getTag();

	public int getTextAlignment();

	public TextClassifier getTextClassifier();

	public int getTextDirection();

	public ArrayList<View> getTouchables();

	public boolean getTouchscreenBlocksFocus();

	public float getTranslationX();

	public float getTranslationY();

	public float getTranslationZ();

	public int getVerticalScrollbarPosition();

	public ViewTreeObserver getViewTreeObserver();

	public int getVisibility();

	public Looper getWebViewLooper();

	public int getWidth();

	public WindowId getWindowId();

	public int getWindowSystemUiVisibility();

	public IBinder getWindowToken();

	public int getWindowVisibility();

	public void getWindowVisibleDisplayFrame(Rect outRect);

	public float getX();

	public float getY();

	public float getZ();

	public void goBackOrForward(int steps);

	public boolean hasFocus();

	public boolean hasNestedScrollingParent();

	public boolean hasOnClickListeners();

	public boolean hasOverlappingRendering();

	public boolean hasPointerCapture();

	public boolean hasTransientState();

	public void invalidateChild(View child, Rect dirty);

	public void invalidateOutline();

	public boolean isAccessibilityFocused();

	public boolean isAccessibilityHeading();

	public boolean isActivated();

	public boolean isAttachedToWindow();

	public boolean isClickable();

	public boolean isContextClickable();

	public boolean isDirty();

	public boolean isDrawingCacheEnabled();

	public boolean isDuplicateParentStateEnabled();

	public boolean isEnabled();

	public boolean isFocusable();

	public boolean isFocusableInTouchMode();

	public boolean isFocused();

	public boolean isFocusedByDefault();

	public boolean isHapticFeedbackEnabled();

	public boolean isHorizontalFadingEdgeEnabled();

	public boolean isHorizontalScrollBarEnabled();

	public boolean isHovered();

	public boolean isImportantForAutofill();

	public boolean isInLayout();

	public boolean isKeyboardNavigationCluster();

	public boolean isLaidOut();

	public boolean isLayoutRequested();

	public boolean isLongClickable();

	public boolean isMotionEventSplittingEnabled();

	public boolean isOpaque();

	public boolean isPaddingRelative();

	public boolean isPivotSet();

	public boolean isPressed();

	public boolean isPrivateBrowsingEnabled();

	public boolean isSaveEnabled();

	public boolean isSaveFromParentEnabled();

	public boolean isScreenReaderFocusable();

	public boolean isScrollbarFadingEnabled();

	public boolean isSelected();

	public boolean isShown();

	public boolean isSoundEffectsEnabled();

	public boolean isTransitionGroup();

	public boolean isVerticalFadingEdgeEnabled();

	public boolean isVerticalScrollBarEnabled();

	public boolean isVisibleToUserForAutofill(int virtualId);

	public void jumpDrawablesToCurrentState();

	/**
	 * As with View, measure must run before layout: measure fixes the measured sizes that layout
	 * then uses for the left, top, right and bottom positions.
	 */
	public void layout(int l, int t, int r, int b);

	public void loadUrl(String url);

	/**
	 * Each argument is a MeasureSpec int that packs a mode and a size together, not a raw pixel
	 * size.
	 */
	public void measure(int widthMeasureSpec, int heightMeasureSpec);

	public void offsetLeftAndRight(int offset);

	public void offsetTopAndBottom(int offset);

	public WindowInsets onApplyWindowInsets(WindowInsets insets);

	public void onCancelPendingInputEvents();

	public boolean onCapturedPointerEvent(MotionEvent event);

	public boolean onCheckIsTextEditor();

	public InputConnection onCreateInputConnection(EditorInfo outAttrs);

	public boolean onDragEvent(DragEvent event);

	public void onDrawForeground(Canvas canvas);

	public boolean onFilterTouchEventForSecurity(MotionEvent event);

	public boolean onHoverEvent(MotionEvent event);

	public boolean onInterceptHoverEvent(MotionEvent event);

	public boolean onInterceptTouchEvent(MotionEvent event);

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onKeyLongPress(int keyCode, KeyEvent event);

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

	public boolean onKeyShortcut(int keyCode, KeyEvent event);

	public boolean onKeyUp(int keyCode, KeyEvent event);

	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

	public boolean onNestedPreFling(View target, float velocityX, float velocityY);

	public boolean onNestedPrePerformAccessibilityAction(View target, int action, Bundle arguments);

	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

	public void onNestedScrollAccepted(View child, View target, int axes);

	/**
	 * Pairs with onResume; both are separate from pauseTimers and resumeTimers, so a caller that
	 * wants everything paused makes both calls.
	 */
	public void onPause();

	public void onPointerCaptureChange(boolean hasCapture);

	public void onProvideAutofillVirtualStructure(ViewStructure structure, int flags);

	public void onProvideStructure(ViewStructure structure);

	public void onProvideVirtualStructure(ViewStructure structure);

	public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event);

	public void onResume();

	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes);

	public void onStopNestedScroll(View child);

	public boolean onTrackballEvent(MotionEvent event);

	public void onVisibilityAggregated(boolean isVisible);

	public boolean overlayHorizontalScrollbar();

	public boolean overlayVerticalScrollbar();

	/**
	 * The boolean asks for a jump all the way to the bottom instead of one page; pageUp's boolean
	 * does the same toward the top.
	 */
	public boolean pageDown(boolean bottom);

	public boolean pageUp(boolean top);

	public boolean performClick();

	public boolean performContextClick();

	public boolean performContextClick(float x, float y);

	public boolean performHapticFeedback(int feedbackConstant);

	public boolean performLongClick();

	public boolean performLongClick(float x, float y);

	public void playSoundEffect(int soundConstant);

	public void postOnAnimation(Runnable action);

	public void postOnAnimationDelayed(Runnable action, long delayMillis);

	public void refreshDrawableState();

	public void releasePointerCapture();

	/**
	 * Takes the name given to addJavascriptInterface; the object registered under that name is the
	 * one removed.
	 */
	public void removeJavascriptInterface(String name);

	public void removeOnAttachStateChangeListener(View.OnAttachStateChangeListener listener);

	public void requestApplyInsets();

	public void requestChildFocus(View child, View focused);

	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate);

	@Deprecated
	public void requestFitSystemWindows();

	public boolean requestFocus();

	public void requestPointerCapture();

	public boolean requestRectangleOnScreen(Rect rectangle);

	public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate);

	public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event);

	public void requestUnbufferedDispatch(MotionEvent event);

	public <T extends View> T requireViewById(int id);

	public void resetPivot();

	public void savePassword(String host, String username, String password);

	public void saveWebArchive(String filename);

	/**
	 * The callback is typed ValueCallback<String>, so its result is a String, unlike
	 * saveWebArchive(String), which takes a single file name and gives no callback.
	 */
	public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

	public void sendAccessibilityEvent(int eventType);

	public void sendAccessibilityEventUnchecked(AccessibilityEvent event);

	public void setAccessibilityHeading(boolean isHeading);

	public void setAccessibilityTraversalAfter(int afterId);

	public void setAccessibilityTraversalBefore(int beforeId);

	public void setActivated(boolean activated);

	public void setAnimation(Animation animation);

	public void setAutofillId(AutofillId id);

	public void setBackground(Drawable background);

	public void setBackgroundDrawable(Drawable background);

	public void setBackgroundResource(int resid);

	public void setBackgroundTintList(ColorStateList tint);

	public void setBottom(int bottom);

	public void setCameraDistance(float distance);

	public void setClickable(boolean clickable);

	public void setClipToOutline(boolean clipToOutline);

	public void setDefaultFocusHighlightEnabled(boolean defaultFocusHighlightEnabled);

	public void setDescendantFocusability(int focusability);

	public void setDrawingCacheBackgroundColor(int color);

	public void setDrawingCacheQuality(int quality);

	public void setDuplicateParentStateEnabled(boolean enabled);

	public void setEnabled(boolean enabled);

	public void setFilterTouchesWhenObscured(boolean enabled);

	public void setFitsSystemWindows(boolean fitSystemWindows);

	public void setFocusable(int focusable);

	public void setFocusable(boolean focusable);

	public void setFocusableInTouchMode(boolean focusableInTouchMode);

	public void setFocusedByDefault(boolean isFocusedByDefault);

	public void setForeground(Drawable foreground);

	public void setForegroundTintList(ColorStateList tint);

	public void setForegroundTintMode(PorterDuff.Mode tintMode);

	public void setHapticFeedbackEnabled(boolean hapticFeedbackEnabled);

	public void setHasTransientState(boolean hasTransientState);

	public void setHorizontalScrollbarOverlay(boolean overlay);

	public void setHovered(boolean hovered);

	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

	public void setImportantForAutofill(int mode);

	public void setKeyboardNavigationCluster(boolean isCluster);

	public void setLabelFor(int id);

	public void setLayerPaint(Paint paint);

	public void setLayoutDirection(int layoutDirection);

	public void setLayoutMode(int layoutMode);

	public void setLeft(int left);

	public void setLongClickable(boolean longClickable);

	public void setMinimumHeight(int minHeight);

	public void setMinimumWidth(int minWidth);

	public void setNestedScrollingEnabled(boolean enabled);

	public void setNextClusterForwardId(int nextClusterForwardId);

	public void setNextFocusDownId(int nextFocusDownId);

	public void setNextFocusForwardId(int nextFocusForwardId);

	public void setNextFocusLeftId(int nextFocusLeftId);

	public void setNextFocusRightId(int nextFocusRightId);

	public void setNextFocusUpId(int nextFocusUpId);

	public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener);

	public void setOnCapturedPointerListener(View.OnCapturedPointerListener l);

	public void setOnClickListener(View.OnClickListener l);

	public void setOnContextClickListener(View.OnContextClickListener l);

	public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l);

	public void setOnDragListener(View.OnDragListener l);

	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener);

	public void setOnTouchListener(View.OnTouchListener l);

	public void setOutlineAmbientShadowColor(int color);

	public void setOutlineSpotShadowColor(int color);

	public void setPersistentDrawingCache(int drawingCacheToKeep);

	public void setPointerIcon(PointerIcon pointerIcon);

	public void setPressed(boolean pressed);

	/**
	 * Both values are set in one call; getRendererRequestedPriority and
	 * getRendererPriorityWaivedWhenNotVisible read them back one at a time.
	 */
	public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible);

	public void setRevealOnFocusHint(boolean revealOnFocus);

	public void setRight(int right);

	public void setSaveEnabled(boolean enabled);

	public void setScreenReaderFocusable(boolean screenReaderFocusable);

	public void setScrollX(int value);

	public void setScrollY(int value);

	public void setSelected(boolean selected);

	public void setSoundEffectsEnabled(boolean soundEffectsEnabled);

	public void setStateListAnimator(StateListAnimator stateListAnimator);

	public void setSystemUiVisibility(int visibility);

	public void setTextClassifier(TextClassifier textClassifier);

	public void setTextDirection(int textDirection);

	public void setTop(int top);

	public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus);

	public void setTransitionGroup(boolean isTransitionGroup);

	public void setTransitionName(String transitionName);

	public void setVisibility(int visibility);

	public void setWillNotCacheDrawing(boolean willNotCacheDrawing);

	public void setWillNotDraw(boolean willNotDraw);

	public void setZ(float z);

	@Deprecated
	public boolean shouldDelayChildPressedState();

	public boolean showContextMenu();

	public boolean showContextMenuForChild(View originalView);

	public boolean showContextMenuForChild(View originalView, float x, float y);

	public ActionMode startActionMode(ActionMode.Callback callback);

	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback);

	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type);

	public void startAnimation(Animation animation);

	/**
	 * startDragAndDrop on the next line takes the same four arguments; cancelDragAndDrop and
	 * updateDragShadow act on a drag once it has started.
	 */
	public boolean startDrag(ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags);

	public boolean startDragAndDrop(ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags);

	public void startLayoutAnimation();

	public boolean startNestedScroll(int axes);

	public void startViewTransition(View view);

	public void stopNestedScroll();

	/**
	 * Redeclaring toString adds no duty for implementers, since every class already inherits one
	 * from Object.
	 */
	@Override
	public String toString();

	public void updateDragShadow(View.DragShadowBuilder shadowBuilder);

	public void updateViewLayout(View view, ViewGroup.LayoutParams params);

	public boolean willNotCacheDrawing();

	public boolean willNotDraw();

	/**
	 * zoomBy takes a factor, while zoomIn and zoomOut each take a fixed step and return whether
	 * zooming happened.
	 */
	public void zoomBy(float zoomFactor);

	public boolean zoomIn();

	public boolean zoomOut();

	/**
	 * A caller reads a hit result only through this pair: an int kind from getType and one String
	 * detail from getExtra.
	 */
	public static interface IHitTestResult {
		public String getExtra();

		public int getType();
	}

}
