/*
 * Plays an animated GIF by decoding it into an android.graphics.Movie and drawing the frame for
 * the elapsed time on each onDraw. Content comes from a raw resource, a file path or a stream, and
 * each setter replaces movie and requests layout. With scaleType -1, onMeasure shrinks the view so
 * the movie fits the constraints and onLayout centres it; other scale types get their scale and
 * offset from setScaleWithMode. While playing, onDraw advances currentAnimationTime from the
 * uptime clock and schedules the next frame only while isVisible is true, which the visibility and
 * screen callbacks keep up to date.
 */
package com.wellebex.gmubase.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**  * GIF 播放 
 *
 * */ 

@SuppressLint("NewApi")
public class GmuGifView extends View {

    /**默认动画播放时间*/
	private final int DEFAULT_MOVIE_VIEW_DURATION = 1000;
	
	/** 画布缩放属性*/
	private float mScaleX;
	/**
	 * mScaleX and mScaleY are set by setScaleWithMode and are used by drawMovieFrame only when
	 * scaleType is not -1.
	 */
	private float mScaleY;
	
	/** 原点坐标，图片内容将移到这个点*/
	private float mLeft;
	/**
	 * Offsets are in view pixels; drawMovieFrame divides them by the scale because the canvas is
	 * scaled before drawing.
	 */
	private float mTop;
	
	/**Movie作为GmuGifView的内容*/
	private Movie movie;
	
	/**Movie缩放后的宽*/
	private int movieMeasuredMovieWidth;
	
	/**Movie缩放后的高*/
	private int movieMeasuredMovieHeight;
	
	/**Movie缩放倍数，为了适应屏幕的显示*/
	private float movieScale;
	
	/**图片内容移动后的原点*/
	private float movieLeft;
	/**
	 * Centring offsets for the default mode, computed in onLayout from the measured movie size.
	 */
	private float movieTop;
	
	/**显示动画的开始时间，相对开机时间*/
	private long movieStart;
	
	/**动画显示时间*/
	private int currentAnimationTime;

	private int movieMovieResourceId;
	
	private String movieFilePath = "";
	
	/**
	 * Gates the redraw loop in invalidateView; while false, no further frames are scheduled.
	 */
	private boolean isVisible = true;

	/**
	 * Volatile because pause state can be set from outside the drawing pass and is read in onDraw.
	 */
	private volatile boolean isPaused;

	/**
	 * -1 selects the default shrink-to-fit and centre mode; the constants below select the other
	 * modes.
	 */
	private int scaleType = -1;
	
	/**
	 * Used both as the stream buffer size and as the mark read limit in setMovieFilePath.
	 */
	final int buffersize = 16*1024;

	public static final int MATRIX = 0;
	public static final int FIT_XY = 1;
	public static final int FIT_START = 2;
	public static final int FIT_CENTER = 3;
	public static final int FIT_END = 4;
	public static final int CENTER = 5;
	public static final int CENTER_CROP = 6;
	public static final int CENTER_INSIDE = 7;

	public GmuGifView(Context context) {
		super(context);
		init(null, -1);
	}

	public GmuGifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, -1);
	}

	public GmuGifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	public int getMovieMovieResourceId() {
		return movieMovieResourceId;
	}
	/**
	 * 使用资源文件作为内容初始化
	 * Use resource file
	 * @param movieMovieResourceId
	 */
	public void setMovieMovieResourceId(int movieMovieResourceId) {
		this.movieMovieResourceId = movieMovieResourceId;
		// If decodeStream returns null, onMeasure falls back to the suggested minimum size and
		// onDraw draws nothing.
		InputStream is =  getContext().getResources().openRawResource(this.movieMovieResourceId);
		movie = Movie.decodeStream(is);
		requestLayout();
	}

	public String getMovieFilePath() {
		return movieFilePath;
	}
	
	/**
	 * 使用文件作为内容初始化
	 * Use file
	 * @param movieFilePath
	 */
	public boolean setMovieFilePath(String movieFilePath) {
		File file = new File(movieFilePath);
		// A missing file returns false before the stored path or the current movie is touched.
		if (!file.exists()){
			return false;
		}
	    this.movieFilePath = movieFilePath;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file), buffersize);
			// 在此将inputStream转成movie，可以的到一个mark的输入流，这样让GIF的播放有缓存
			// 这个方法能现在gif的播放时卡顿的问题（卡导致对图片加载时候的重复绑定），如果无法解决图片加载的问题，不建议使用
			bis.mark(buffersize);
			movie = Movie.decodeStream(bis);
			// The field is already null here, so the previously shown movie is gone and the view
			// draws nothing.
			if (movie == null) {
				return false;
			}
			requestLayout();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if (bis != null)
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
	}
	/**
	 * 使用流作为内容初始化, movie为空的话返回null
	 * Use stream
	 * @param inputStream
	 */
	public FrameLayout.LayoutParams setImage(InputStream inputStream){
		// Returns FrameLayout params sized to the movie's intrinsic width and height for the
		// caller to apply, or null when the stream does not decode.
		movie = Movie.decodeStream(inputStream);
		FrameLayout.LayoutParams layoutParams = null;
		if (movie != null) {
			layoutParams = new FrameLayout.LayoutParams(movie.width(), movie.height());
			requestLayout();
		}
		return layoutParams;
	}

	/**
	 * Same as setImage, but builds RelativeLayout params for a RelativeLayout parent.
	 */
	public RelativeLayout.LayoutParams setImage4RelativeLayout(InputStream inputStream){
		movie = Movie.decodeStream(inputStream);
		RelativeLayout.LayoutParams layoutParams = null;
		if (movie != null) {
			layoutParams = new RelativeLayout.LayoutParams(movie.width(), movie.height());
			requestLayout();
		}
		return layoutParams;
	}

	/**
	 * 是否暂停播放
	 * @return
     */
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * 暂停动画的播放
     */
	public void setPaused(boolean isPaused) {this.isPaused = isPaused;}


	private void init(AttributeSet attrs, int defStyle){

		// A software layer is used because Movie drawing is commonly unsupported on
		// hardware-accelerated canvases.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置缩放模式，-1未默认
	 * @param type
     */
	public void setScaleType(int type){
		scaleType = type;
		// Relayout makes onLayout recompute the offsets and scale for the new mode.
		requestLayout();
	}

	/**
	 * 继续播放
     */
	public void play(){
		if (isPaused){
			isPaused = false;
			// Rebases the start so the frozen time carries on: paused at 300 ms and resumed at
			// uptime 10000, movieStart becomes 9700 and the next frame is at 300.
			movieStart = android.os.SystemClock.uptimeMillis() - currentAnimationTime;
			invalidate();
		}
	}

	/**
	 * 暂停播放
     */
	public void pause(){
		if (!isPaused)
	    {
			isPaused = true;
			// Redraws once; the paused branch of onDraw does not call invalidateView, so the loop
			// stops on this frame.
			invalidate();
	    }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (movie != null)
		{
			// Default mode only shrinks: a 400x200 movie with a maximum of 200x300 gives scaleW 2
			// and scaleH 1, so movieScale is 0.5 and the view measures 200x100.
			if (scaleType == -1) {
				int movieWidth = movie.width();

				// 先缩放，保持纵横比
				// Scale horizontally and vertically
				float scaleH = 1f;
				float scaleW  = 1f;

				// 如果有约束宽
				if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
					int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
					if (movieWidth > maximumWidth) {
						scaleW = movieWidth * 1.0f / maximumWidth;
					}
				}
				int movieHeight = movie.height();

				// 如果有约束高
				if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
					int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
					if (movieHeight > maximumHeight) {
						scaleH = movieHeight * 1.0f / maximumHeight;
					}
				}
				movieScale = 1.0f / Math.max(scaleW, scaleH);

				movieMeasuredMovieWidth = (int) (movieWidth * movieScale);
				movieMeasuredMovieHeight = (int) (movieHeight * movieScale);
				//noinspection ResourceType
				setMeasuredDimension(movieMeasuredMovieWidth, movieMeasuredMovieHeight);
			}else{
				setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (scaleType == -1) {
			// Centres the scaled movie, so a 300-pixel-wide view with a 200-pixel movie gives
			// movieLeft 50.
			movieLeft = (getWidth() - movieMeasuredMovieWidth) / 2.0f;
			movieTop = (getHeight() - movieMeasuredMovieHeight) / 2.0f;

			isVisible = (getVisibility() == VISIBLE);
		}else{
			if (movie != null) {
				// Recomputed at every layout from the current view size and the movie's intrinsic
				// size.
				setScaleWithMode(getWidth(),getHeight(), movie.width(), movie.height(), scaleType);
			}
			isVisible = getVisibility() == VISIBLE;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (movie != null) {
			if (!isPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				// Schedules the next onDraw, which forms the animation loop.
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void invalidateView()
	{
		if( isVisible){
			if (Build.VERSION.SDK_INT >= 16) {
				// On API 16 and above, the redraw is timed to the next display frame.
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateAnimationTime()
	{
		long uptimeMillis = SystemClock.uptimeMillis();
		// A zero start marks the first drawn frame, and playback time is counted from it.
		if (movieStart == 0){ // first time
			movieStart = uptimeMillis;
		}
		int duration = movie == null ? 0 : movie.duration();
		if (duration == 0){
			duration = DEFAULT_MOVIE_VIEW_DURATION;
		}
		// Wraps the elapsed time so the animation loops: with a 1000 ms duration and 2350 ms
		// elapsed, the frame time is 350.
		currentAnimationTime = (int) ((uptimeMillis - movieStart) % duration);
	}

	private void drawMovieFrame(Canvas canvas)
	{
		// 调用setTime()设置要显示的帧数，并返回是否成功
		// set current animation time
		if (null != movie) { 
			movie.setTime(currentAnimationTime);
		}
		canvas.save();
		if (scaleType == -1){
			// Because the canvas is scaled, the offset is divided back by the scale, so movieLeft
			// 50 at scale 0.5 draws at 100 scaled units, which is 50 view pixels.
			canvas.scale(movieScale, movieScale);

			if (null != movie) { 
				movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
			}
		}else{
			canvas.scale(mScaleX, mScaleY);
			if (null != movie) {
				movie.draw(canvas, mLeft / mScaleX, mTop / mScaleY);
			}
		}
		// Restores the canvas so the scale does not carry over to later drawing.
		canvas.restore();
	}

	@Override
	public void onScreenStateChanged(int state)
	{
		super.onScreenStateChanged(state);
		// Turning the screen off stops scheduling frames; turning it back on restarts the loop.
		isVisible = (state == SCREEN_STATE_ON);
		invalidateView();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than VISIBLE pauses scheduling, and becoming visible resumes the
		// loop.
		isVisible = (visibility == VISIBLE);
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility){
		super.onWindowVisibilityChanged(visibility);
		isVisible = (visibility == VISIBLE);
		invalidateView();
	}

	/**
	 * scaleW and scaleH are view-to-image ratios: a 300x300 view and a 100x200 image give 3 and
	 * 1.5, so widthScaleLarger is true.
	 */
	private void setScaleWithMode(int width, int height,  int imageWidth, int imageHeight, int scaleType){
		float scaleW = width * 1.0f / imageWidth;
		float scaleH = height * 1.0f / imageHeight;
		// 宽方向的缩放比大于高方向时，图片相对更高
		boolean widthScaleLarger = scaleW > scaleH;
		this.scaleType = scaleType;

		switch (this.scaleType) {
			case MATRIX:
				mLeft = 0;
				mTop = 0;
				mScaleX = 1.0f;
				mScaleY = 1.0f;
				break;

			case FIT_XY:
				mLeft = 0;
				mTop = 0;
				mScaleX = scaleW;
				mScaleY = scaleH;
				break;

			case FIT_START:
				mLeft = 0;
				mTop = 0;
				// The smaller ratio makes the whole image fit, anchored at the top left.
				mScaleX = mScaleY = widthScaleLarger ? scaleH : scaleW;
				break;

			case FIT_END:
				// Fits like FIT_START but pushes the image to the right or bottom edge: in the
				// example above the scale is 1.5, the image is 150x300 and mLeft is 150.
				mScaleX = mScaleY = widthScaleLarger ? scaleH : scaleW;
				if (widthScaleLarger) {
					mLeft = width - (imageWidth * mScaleX);
					mTop = 0;
				}else{
					mLeft = 0;
					mTop = height - (imageHeight * mScaleY);
				}
				break;

			case CENTER:
				mScaleX = mScaleY = 1.0f;
				mLeft = (width - imageWidth) / 2;
				mTop = (height - imageHeight) / 2;
				break;

			case CENTER_CROP:
				// The larger ratio covers the view and the overflow is centred: at scale 3 the
				// image is 300x600 and mTop is -150.
				mScaleX = mScaleY = widthScaleLarger ? scaleW : scaleH;
				if (!widthScaleLarger) {
					mTop = 0;
					mLeft = (width - (imageWidth * mScaleX)) / 2;
				}else{
					mLeft = 0;
					mTop = (height - (imageHeight * mScaleY)) / 2;
				}
				break;

			case CENTER_INSIDE:
				// Shrinks to fit only when the image is larger than the view on either axis;
				// otherwise it is centred at its natural size.
				if ((scaleH < 1.0f) | (scaleW < 1.0f)) {
					mScaleX = mScaleY = widthScaleLarger ? scaleH : scaleW;
					if (widthScaleLarger) {
						mTop = 0;
						mLeft = (width - (imageWidth * mScaleX)) / 2;
					}else{
						mLeft = 0;
						mTop = (height - (imageHeight * mScaleY)) / 2;
					}
				}else{
					mScaleX = mScaleY = 1.0f;
					mLeft = (width - imageWidth) / 2;
					mTop = (height - imageHeight) / 2;
				}
				break;

			case FIT_CENTER:
			default:
				// FIT_CENTER and any unknown value fit with the smaller ratio and centre on the
				// spare axis: in the example above, mLeft is (300 - 150) / 2 = 75.
				mScaleX = mScaleY = widthScaleLarger ? scaleH : scaleW;
				if (widthScaleLarger) {
					mTop = 0;
					mLeft = (width - (imageWidth * mScaleX)) / 2;
				}else{
					mLeft = 0;
					mTop = (height - (imageHeight * mScaleY)) / 2;
				}
				break;
		}
	}

}
