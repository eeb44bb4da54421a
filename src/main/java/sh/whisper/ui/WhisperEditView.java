/*
 * Lets the user type short text over a background image and turns it into a final bitmap. Text is
 * edited in an EditText; when the view is not editable, the EditText is hidden and the same text
 * is painted by an inner canvas view using a fill paint and a stroke paint. All sizes come from a
 * 640x920 design space multiplied by a scale factor, which onSizeChanged sets. Vertical placement
 * is kept both in base units (textYOffset) and in pixels (offsetPx). clampTextOffset limits it
 * using the EditText layout height, and touch drags change it.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.CreateFont;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WhisperEditView extends FrameLayout
{
	private static final String TAG = "WhisperEditView";
	/**
	 * Bundle key under which the base-unit textYOffset is sent with the "create_text_moved" event
	 * when a drag ends.
	 */
	public static final String TEXT_Y_OFFSET_KEY = "text_y_offset";

	// normalized text view size
	public static final int BASE_WIDTH = 640;
	public static final int BASE_HEIGHT = 920;
	
	/**
	 * Paddings, radius, line height and text size below are in base units and are multiplied by
	 * scale before use; at scale 1.5, for example, the 40 horizontal padding becomes 60 px.
	 */
	private static final float HORIZONTAL_PADDING = 40.0f;
	private static final float TOP_PADDING = 30.0f;
	private static final float BOTTOM_PADDING = 30.0f;
	private static final float SHADOW_RADIUS = 10.0f;
	private static final float DEFAULT_OFFSET = 0.0f;
	/**
	 * Line height minus text size gives the extra per-line spacing: 78 - 82 = -4, which tightens
	 * default lines slightly.
	 */
	private static final float DEFAULT_LINE_HEIGHT = 78.0f;
	private static final float DEFAULT_TEXT_SIZE= 82.0f;

	/**
	 * Longer text is not cut; afterTextChanged colors every character past this index with
	 * overLimitSpan.
	 */
	public static final int MAX_TEXT_LENGTH = 200;
	/**
	 * When the EditText wraps to more than this many lines, the too-tall warning view is shown.
	 */
	public static final int MAX_LINES = 10;

	/**
	 * Loaded once with the application context; it is the typeface for the EditText and both
	 * paints until setCreateFont replaces it.
	 */
	private static final Typeface TYPEFACE = WUtil.loadTypeface(Whisper.getAppContext(), "PFDinTextCompPro-Medium.otf");

	/**
	 * Black at alpha 64 of 255, drawn over the whole bitmap in getFinalBitmap when the font asks
	 * for an overlay.
	 */
	public static final int DARK_OVERLAY_COLOR = Color.argb(64, 0, 0, 0);

	/**
	 * Half the platform paging slop; vertical movement larger than this since ACTION_DOWN turns a
	 * touch into a text drag.
	 */
	private static final int DRAG_SLOP = ViewConfiguration.get(Whisper.getAppContext()).getScaledPagingTouchSlop() / 2;

	/**
	 * Actual width divided by BASE_WIDTH, set in onSizeChanged; it stays 1 until the first size
	 * change.
	 */
	private float scale = 1.0f;
	private EditText editText;
    private RoundedImageView imageView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private RoundedImageView darkOverlay;
    private TextCanvasView drawView;
    private boolean editable = true;
    /**
     * Set before the trailing-space trim calls setText, so the afterTextChanged call that this
     * causes returns early once.
     */
    private boolean trimmingFlag = false;
    private String imageUrl;
    private WTextView tallTextView;
    /**
     * One span instance is reused; setting it on a new builder each time keeps a single red range.
     */
    private ForegroundColorSpan overLimitSpan = new ForegroundColorSpan(Color.rgb(238, 73, 95));
    /**
     * Set before the over-limit branch calls setText, so the nested afterTextChanged returns once
     * and clears the flag.
     */
    private boolean suppressTextChange;
    private Bitmap backgroundBitmap;
    private TextPaint textPaint;
    private TextPaint strokePaint;
    private CreateFont createFont;
    /**
     * Height-to-width ratio, equal to 920 / 640; createOverlayLayoutParams uses it to size the
     * badge area.
     */
    private float aspectRatio = 1.4375f;
    /**
     * Height of the EditText layout in base units, filled by clampTextOffset; zero or less means
     * it has not been measured yet.
     */
    private float textHeight;
    /**
     * Base-unit distance the text block may move from center before it reaches the top padding;
     * never negative.
     */
    private int topOffset;
    /**
     * topOffset in pixels; offsetPx is always clamped to the range from -maxOffset to +maxOffset.
     */
    private int maxOffset;
    /**
     * Pixel form of textYOffset; the two are kept in step through scale.
     */
    private float offsetPx;
    private boolean dragging;
    private boolean textMovable;
    /**
     * Raw screen Y of the previous drag step, used to compute per-move deltas.
     */
    private float lastTouchY;
    /**
     * Raw screen Y at ACTION_DOWN, compared against DRAG_SLOP before a drag starts.
     */
    private float touchDownY;
    /**
     * Vertical text offset in base units, so it keeps its meaning across size changes and when
     * sent in events.
     */
    private float textYOffset;
    private boolean forceWhisperAspectRatio;
    private boolean isVideo;
    private int imageIndex;
    
    /**
     * Every constructor calls initViews, so the child views and paints exist before any public
     * method runs.
     */
    public WhisperEditView(Context context)
    {
        super(context);
        initViews();
    }

    public int getLineCount()
    {
    	return editText.getLineCount();
    }
    
    public String getText()
    {
    	return editText.getText().toString();
    }

    public void addTextWatcher(TextWatcher textWatcher)
    {
        editText.addTextChangedListener(textWatcher);
    }

	/**
	 * Splits the layout text into its visual lines using getLineEnd. Returns an empty list when
	 * the EditText has no layout yet.
	 */
	private List<String> getLines()
	{
		List<String> result = new ArrayList<String>();

		Layout layout = editText.getLayout();
		if (layout != null) 
		{
			final int lineCount = layout.getLineCount();
			final CharSequence spanner = layout.getText();
			
			int prevPos = 0; 
			for (int pos=0; pos < lineCount; pos++) 
			{
				String line;
				int nextPos = layout.getLineEnd(pos);
				line = spanner.subSequence(prevPos, nextPos).toString();
				prevPos = nextPos;

				// Three identical checks strip at most three trailing newline, CR or space
				// characters; "a  \n" becomes "a" after all three.
				if (line.endsWith("\n") || line.endsWith("\r") || line.endsWith(" "))
					line = line.substring(0, line.length() - 1);

				if (line.endsWith("\n") || line.endsWith("\r") || line.endsWith(" "))
					line = line.substring(0, line.length() - 1);
				
				if (line.endsWith("\n") || line.endsWith("\r") || line.endsWith(" "))
					line = line.substring(0, line.length() - 1);
				
				result.add(line);
			}
		}

		return result;
	}
	
	/**
	 * When the image at aspectRatio would be taller than the view, the params shift up by half the
	 * overflow, matching a centered crop. Example: width 400 gives imageHeight 575; with height
	 * 500, cropHeight is 75 and the top margin is -37 after integer division.
	 */
	private FrameLayout.LayoutParams createOverlayLayoutParams(int width, int height)
	{
		FrameLayout.LayoutParams result = null;
		int imageHeight = (int) (width * aspectRatio);
		if (imageHeight > height)
		{
			result = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int cropHeight = imageHeight - height;
			result.setMargins(0, -cropHeight/2, 0, 0);
		}
		else
			result = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		result.gravity = Gravity.TOP | Gravity.RIGHT;
		return result;
	}
	
	/**
	 * Draws at scale 1, so padding and text sizes are in raw pixels of the target; getFinalBitmap
	 * uses this on the bitmap-sized canvas.
	 */
	private void drawTextDefault(Canvas canvas)
	{
		drawText(canvas, 1.0f);
	}
	
	/**
	 * Builds two StaticLayouts of the same text with the same width and spacing, one per paint.
	 * The stroke layout is drawn first so the fill lies on top, and the block is centered
	 * vertically and then moved by textYOffset.
	 */
	private void drawText(Canvas canvas, float scale)
	{
		// Measures lazily, so textYOffset is clamped before the first draw even if the delayed
		// clamp has not run yet.
		if (textHeight <= 0.0f)
			clampTextOffset();

		if (createFont != null && createFont.isShadow())
			textPaint.setShadowLayer(SHADOW_RADIUS * scale, 0.0f, 0.0f, getResources().getColor(R.color.CreateFontShadow));
		else
			textPaint.clearShadowLayer();
		
		// textSize and lineSpacing stay in base units; only their difference, times scale, goes to
		// StaticLayout. The default gives (78 - 82) * 1 = -4 px per line.
		float textSize = DEFAULT_TEXT_SIZE;
		float lineSpacing = DEFAULT_LINE_HEIGHT;
		if (createFont != null)
		{
			textPaint.setTextSize(createFont.getSize() * scale);
			textPaint.setColor(createFont.getFillColor());
			strokePaint.setTextSize(createFont.getSize() * scale);
			strokePaint.setColor(createFont.getStrokeColor());
		}
		else
		{
			textPaint.setTextSize(DEFAULT_TEXT_SIZE * scale);
			strokePaint.setTextSize(DEFAULT_TEXT_SIZE * scale);
		}

		if (createFont != null)
			strokePaint.setStrokeWidth(createFont.getStroke() * scale);

		if (createFont == null)
			lineSpacing = DEFAULT_LINE_HEIGHT;
		else
			lineSpacing = createFont.getLineSpacing();

		if (createFont != null)
			textSize = createFont.getSize();

		String text = editText.getText().toString();
		
		// Example: canvas 960 wide at scale 1.5 gives 960 - 80 * 1.5 = 840 px of wrap width.
		int width = Math.round(canvas.getWidth() - (HORIZONTAL_PADDING * 2) * scale);
		StaticLayout textLayout = new StaticLayout(text,
													textPaint,
													width,
													Layout.Alignment.ALIGN_NORMAL,
													1.0f,
													(lineSpacing - textSize) * scale,
													true);
		
		StaticLayout textLayoutStroke = new StaticLayout(text,
													strokePaint,
													width,
													Layout.Alignment.ALIGN_NORMAL,
													1.0f,
													(lineSpacing - textSize) * scale,
													true);
		
		// Both paints center text on their x coordinate, and the layout draws lines at its left
		// edge, so translating to the canvas middle centers each line.
		float x = canvas.getWidth() / 2.0f;
		// Example: height 1380, layout 300, textYOffset 20 at scale 1.5 gives y = 690 - 150 + 30 =
		// 570.
		float y = canvas.getHeight() / 2.0f - textLayout.getHeight() / 2.0f + textYOffset * scale;
		
		canvas.save();
		canvas.translate(x, y);

		// The outline pass runs only when the stroke width is positive, and only a font sets the
		// width here.
		if (strokePaint.getStrokeWidth() > 0)
			textLayoutStroke.draw(canvas);
		
		textLayout.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Sets the EditText to the default typeface, an 82 px size and the hint. Its watcher handles
	 * gravity, over-limit coloring, trimming of trailing spaces and the too-tall warning.
	 */
	private void setupWhisperEditText(FrameLayout parent)
	{
		editText = (EditText) parent.findViewById(R.id.whisper_edit_text);
        editText.setTypeface(TYPEFACE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE);
        editText.setHint(R.string.qc_inital_hint_text);
        editText.setHighlightColor(getResources().getColor(R.color.WPurple_v5));
        editText.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Returning here also skips the too-tall check for this nested call.
				if (suppressTextChange)
				{
					suppressTextChange = false;
					return;
				}

				int length = s.length();

                // Mark characters beyond MAX_TEXT_LENGTH
				if (length == 0)
				{
                    // Empty text gets top gravity, so the hint sits at the top of the box.
                    editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				}
				else if (length > MAX_TEXT_LENGTH)
				{
					WhisperAnalytics.trackEvent2("Create Text Too Long");
					
					editText.setGravity(Gravity.CENTER);
					// Example: with 205 characters, indices 200 to 204 turn red;
					// EXCLUSIVE_INCLUSIVE lets characters typed at the end inherit the color.
					SpannableStringBuilder ssb = new SpannableStringBuilder(s.toString());
					ssb.setSpan(overLimitSpan,  MAX_TEXT_LENGTH, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					suppressTextChange = true;
					// setText moves the cursor, so its position is saved and restored afterwards.
					int start = editText.getSelectionStart();
					editText.setText(ssb);
					editText.setSelection(start);
				}
				else
				{
					if (trimmingFlag)
					{
						trimmingFlag = false;
						return;
					}

                    editText.setGravity(Gravity.CENTER);

					boolean dec = false;
					int startTrim = 0;
					int endTrim = 0;
					
					String textString = s.toString();
					Layout layout = editText.getLayout();
					int currentLine = getSelectedLineIndex(layout);
					int lastChar = textString.length() - 1;
					
					// Remove multiple spaces at end of line
					if (currentLine >= 0 && layout.getLineWidth(currentLine) > layout.getLineRight(currentLine))
					{
						if (lastChar > 0 && textString.charAt(lastChar) == ' ')
						{
							if (textString.charAt(lastChar - 1) == ' ')
							{
								trimmingFlag = true;
								dec = true;
								startTrim = 0;
								endTrim = textString.length() - 1;
							}
						}
					}
					
					if (dec)
					{
						trimmingFlag = true;
                        editText.setText(textString.substring(startTrim, endTrim));
						// The cursor goes to the end of the trimmed text, one character shorter
						// than before.
						editText.setSelection(textString.length() - 1);
					}
				}
				
				// Runs after every branch except the early returns, so the warning follows the
				// current line count.
				if (editText.getLineCount() > MAX_LINES)
					tallTextView.setVisibility(View.VISIBLE);
				else
					tallTextView.setVisibility(View.GONE);
			}
        });
		
		// Hides the soft keyboard whenever the EditText loses focus.
		editText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				
			}
		});
	}
	
	/**
	 * Inflates the layout and looks up its parts, then adds a full-size TextCanvasView into the
	 * container for non-editable rendering. It also creates the fill and stroke paints that
	 * drawText later resizes.
	 */
	private void initViews() 
	{
		FrameLayout frameLayout = (FrameLayout) inflate(getContext(), R.layout.whisper_edit_view, null);
        addView(frameLayout);
        
        darkOverlay = (RoundedImageView) frameLayout.findViewById(R.id.dark_overlay);
        
        imageView = (RoundedImageView) frameLayout.findViewById(R.id.whisper_image_view);
        // FIT_CENTER with adjusted bounds shows the whole image; CENTER_CROP fills the view and
        // crops the excess.
        if (forceWhisperAspectRatio)
        {
        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	imageView.setAdjustViewBounds(true);
        }
        else
        {
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	imageView.setAdjustViewBounds(false);
        }
        
        // Touches on the image are not consumed
        imageView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent ev)
			{
				// Returning false leaves the touch unconsumed, so it continues to other handlers.
				return false;
			}
		});
        
        setupWhisperEditText(frameLayout);
        tallTextView = (WTextView) findViewById(R.id.text_view_too_tall);
        
        drawView = new TextCanvasView(getContext());
        drawView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        
        container.addView(drawView);
        
		textPaint = new TextPaint();
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(TYPEFACE);
		// Same value as DEFAULT_TEXT_SIZE; drawText resets the size on every pass anyway.
		textPaint.setTextSize(82.0f);
		
		// The stroke paint copies the fill settings, including center alignment and antialiasing.
		// FILL_AND_STROKE then grows each glyph by the stroke width, forming an outline behind the
		// fill.
		strokePaint = new TextPaint(textPaint);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setTypeface(TYPEFACE);
	}
	
	/**
	 * Example: scale 1.5 and layout height 450 px give textHeight 300, topOffset round(460 - 150 -
	 * 30) = 280, and maxOffset 420 px. offsetPx is clamped to ±420 and textYOffset recomputed. If
	 * the text fills the height, topOffset is 0 and the text stays centered; with no layout,
	 * nothing changes.
	 */
	private void clampTextOffset()
	{
		Layout layout = editText.getLayout();
		if (layout != null)
		{
			textHeight = layout.getHeight();
			textHeight /= scale;
			topOffset = Math.round(BASE_HEIGHT * 0.5f - textHeight/2 - TOP_PADDING);
			topOffset = Math.max(0, topOffset);
			maxOffset = Math.round(topOffset * scale);
			
			offsetPx = Math.max(offsetPx, maxOffset * -1);
			offsetPx = Math.min(offsetPx, maxOffset);
			textYOffset = offsetPx / scale;
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removes a badge-positioning listener that has not fired yet, so it cannot run against a
		// detached view.
		if (layoutListener != null)
		{
			getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
		}
	}
	
	/*
	 * Forces the dimensions of this view to the aspect ratio of a whisper when the aspect ratio is forced
	 * and the view is not editable. Otherwise, measures as normal.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		if (forceWhisperAspectRatio)
		{
			if (editable)
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			else
			{
				int specW = View.MeasureSpec.getSize(widthMeasureSpec);
				int specH = View.MeasureSpec.getSize(heightMeasureSpec);
				
				// Example: a 600x800 spec gives h = 600 * 920 / 640 = 862, which is over 800, so w
				// = 800 * 640 / 920 = 556 and h = 800.
				int w = specW;
				int h = specW * BASE_HEIGHT / BASE_WIDTH;
				if (h > specH)
				{
					w = specH * BASE_WIDTH / BASE_HEIGHT;
					h = specH;
				}
				super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			}
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// force scale to maintain aspect ratio
		float width = w;
		// When the forced ratio is on, the height grew and the view is wider than 640:920, scale
		// follows height instead. Example: 800x920 gives width 640 and scale 1.
		if (forceWhisperAspectRatio && h > oldh && w * BASE_HEIGHT > h * BASE_WIDTH)
			width = h * 1.0f * BASE_WIDTH / BASE_HEIGHT;

		scale = width / BASE_WIDTH;

		int horizontalPadding = Math.round(HORIZONTAL_PADDING * scale);
		int topPadding = 0;
		int bottomPadding = 0;

		// Top and bottom padding apply only while editing; the painted view uses none.
		if (editable)
		{
			topPadding = Math.round(TOP_PADDING * scale);
			bottomPadding = Math.round(BOTTOM_PADDING * scale);
		}

		editText.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
		// save offset px before any updates
		offsetPx = textYOffset * scale;
		
		// -4 equals DEFAULT_LINE_HEIGHT minus DEFAULT_TEXT_SIZE, as in drawText's default case.
		float lineHeight = -4.0f;
		float lineSpacingMultiplier = 1.0f;
		
		// set font related stuff
		if (createFont != null)
		{
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, createFont.getSize() * scale);
			lineHeight = createFont.getLineSpacing() - createFont.getSize();
			lineSpacingMultiplier = 1.0f;
			if (createFont.isShadow())
				editText.setShadowLayer(SHADOW_RADIUS * scale, 0.0f, 0.0f, getResources().getColor(R.color.CreateFontShadow));
		}
		else
		{
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE * scale);
			lineHeight = -4.0f;
			lineSpacingMultiplier = 1.0f;
			// A zero radius removes any shadow left over from an earlier font.
			editText.setShadowLayer(0.0f, 0.0f, 0.0f, getResources().getColor(R.color.CreateFontShadow));
		}

		editText.setLineSpacing(lineHeight, lineSpacingMultiplier);

		// clamp the offset once the layout has the new metrics
		editText.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				clampTextOffset();
				drawView.invalidate();
			}
		}, 100);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When not editable, this view takes every touch so its children never get them and
		// onTouchEvent handles drags.
		if (editable)
			return false;
		else
			return true;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		// Raw screen Y values keep drag deltas valid even as the content moves. Movable text
		// consumes the whole gesture. Otherwise only a non-editable view defers to FrameLayout,
		// and the canvas is redrawn after each event.
		boolean handled = false;

		if (textMovable)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					touchDownY = event.getRawY();
					lastTouchY = event.getRawY();
					handled = true;
					break;
				}
	        
				case MotionEvent.ACTION_MOVE:
				{
					// check for the drag slop
					if (!dragging)
					{
						if (Math.abs(event.getRawY() - touchDownY) > DRAG_SLOP)
							dragging = true;
					}

					if (dragging)
					{
						float deltaY = event.getRawY() - lastTouchY;
						// Example: offsetPx 100 with maxOffset 420 and a 30 px move gives 130, so
						// textYOffset = 130 / 1.5 ≈ 86.7 at scale 1.5.
						offsetPx += deltaY;
						
						offsetPx = Math.max(offsetPx, maxOffset * -1);
						offsetPx = Math.min(offsetPx, maxOffset);
						textYOffset = offsetPx / scale;
						lastTouchY = event.getRawY();
					}
				 
					handled = true;
					break;
				}
				
				case MotionEvent.ACTION_UP:
				{
					if (dragging)
					{
						// A finished drag reports the base-unit offset; a touch that never passed
						// the slop is published as a plain tap.
						Bundle data = new Bundle();
						data.putFloat(TEXT_Y_OFFSET_KEY, textYOffset);
						EventBus.dispatchEvent("create_text_moved", null, data);
						dragging = false;
					}
					else
						EventBus.publishEvent("create_text_touched");
					
					handled = true;
					break;
				}
			}
		}
		else
		{
			if (!editable)
				handled = super.onTouchEvent(event);
		}
		
		drawView.invalidate();
        return handled;
    }
	
	/**
	 * Returns -1 when there is no selection or no layout yet.
	 */
	public int getSelectedLineIndex(Layout layout)
    {
        final int selectStart = Selection.getSelectionStart(editText.getText());
        if (selectStart != -1 && layout != null)
        	return layout.getLineForOffset(selectStart);
        else
        	return -1;
    }
	
	/**
	 * With scaleXYOffset false, text and any dark overlay are painted on a mutable ARGB copy of
	 * the background. With true, only the text is painted on a transparent bitmap of the same
	 * size. Returns the drawable's bitmap, or null when no usable background exists; after an
	 * OutOfMemoryError it still returns whatever bitmap was already created.
	 */
	public Bitmap getFinalBitmap(boolean scaleXYOffset)
    {
        Bitmap convertingBitmap = null;
        Bitmap blankBitmap = null;
        BitmapDrawable bitmapDrawable = null;
        try
        {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
            {
                if (scaleXYOffset == false)
                {
                    convertingBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (convertingBitmap == null)
                        convertingBitmap = backgroundBitmap;
                    bitmapDrawable = new BitmapDrawable(getContext().getResources(), convertingBitmap);
                }
                else
                {
                    blankBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmapDrawable = new BitmapDrawable(getContext().getResources(), blankBitmap);
                }

                if (convertingBitmap != null || blankBitmap != null)
                {
                	Canvas canvas = null;
                	if(convertingBitmap != null)
                		canvas = new Canvas(convertingBitmap);
                	else if(blankBitmap != null)
                		canvas = new Canvas(blankBitmap);
                	
                	bitmapDrawable.draw(canvas);
                	
                	Paint paint = new Paint();
                	if(createFont != null && createFont.isOverlay())
                	{
						paint.setColor(DARK_OVERLAY_COLOR);
						// The clip bounds cover the whole bitmap, so the overlay darkens every
						// pixel.
						canvas.drawRect(canvas.getClipBounds(), paint);
                	}
                	
                	drawTextDefault(canvas);
                }
            }
        }
        catch (OutOfMemoryError e)
        {
        	Logger2.logError(TAG, "getFinalBitmap - OutOfMemory");

        	if (bitmapDrawable != null)
        	{
        		Bitmap bm = bitmapDrawable.getBitmap();

        		if (bm != null)
        		{
        			// Reports the byte size as rowBytes times height, together with mutability.
        			WhisperAnalytics.trackEvent2("TextImageView - OutOfMemoryError",
        	        								new Pair<>("Size", String.valueOf(bm.getRowBytes() * bm.getHeight())),
        	        								new Pair<>("Mutable", String.valueOf(bm.isMutable())));
        		}
        	}
        	FirebaseCrashlytics.getInstance().recordException(new Exception("Out Of Memory"));
        }

        if (bitmapDrawable != null)
        {
        	Bitmap ret = bitmapDrawable.getBitmap();
        	Logger2.logDebug(TAG, "bmp w = " + ret.getWidth() + " h = " + ret.getHeight());
            return ret;
        }
        else
            return null;
    }

    /**
     * Keeps the bitmap for getFinalBitmap and shows it behind the text.
     */
    public void setBitmap(Bitmap bitmap)
    {
        backgroundBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void setCornerRadius(int cornerRadius)
    {
        imageView.setCornerRadius(cornerRadius);
        darkOverlay.setCornerRadius(cornerRadius);
    }
    
    /**
     * A null font only clears createFont, so drawText and later size changes fall back to defaults
     * while the EditText keeps its previous look. A non-null font is applied to the EditText at
     * the current scale and to both paints, and it decides whether the overlay shows.
     */
    public void setCreateFont(CreateFont font)
    {
    	createFont = font;
    	
    	if (font != null)
    	{
    		Typeface typeFace = WUtil.loadTypeface(getContext(), font.getName());
    		editText.setTypeface(typeFace);
    		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getSize() * scale);
    		
    		if (font.isShadow())
    			editText.setShadowLayer(SHADOW_RADIUS * scale, 0.0f, 0.0f, getResources().getColor(R.color.CreateFontShadow));
    		else
    			editText.setShadowLayer(0.0f, 0.0f, 0.0f, getResources().getColor(R.color.CreateFontShadow));
    		// Extra spacing is line spacing minus size, for example 78 - 82 = -4 px.
    		editText.setLineSpacing(font.getLineSpacing() - font.getSize(), 1.0f);
    		if (font.isOverlay())
    		{
    			darkOverlay.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			darkOverlay.setVisibility(View.GONE);
    		}

    		textPaint.setTypeface(typeFace);
    		strokePaint.setTypeface(typeFace);
    	}
    }
    
    /**
     * Editing shows the EditText, hides the canvas, moves the cursor to the end and resets the
     * offset to zero. Leaving edit mode shows the painted canvas and drops the top padding.
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    	
        editText.setFocusableInTouchMode(editable);
        editText.setFocusable(editable);
        editText.setEnabled(editable);
        
        int topPadding = 0;
        int horizontalPadding = Math.round(HORIZONTAL_PADDING * scale);
        int bottomPadding = 0;
        
        if (this.editable)
        {
        	drawView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.setSelection(editText.getText().length());
            
            textYOffset = 0.0f;
            offsetPx = 0.0f;
			topPadding = Math.round(TOP_PADDING * scale);
			bottomPadding = Math.round(BOTTOM_PADDING * scale);
        }
        else
        {
        	// INVISIBLE rather than GONE keeps the EditText laid out, so its layout still feeds
        	// clampTextOffset and getLineCount.
        	editText.setVisibility(View.INVISIBLE);
        	drawView.invalidate();
        	drawView.setVisibility(View.VISIBLE);
        	topPadding = 0;
        }
        
		editText.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
    }
    
    public void setHint(String hint)
    {
        // A null or empty hint leaves the current hint in place.
        if (!TextUtils.isEmpty(hint))
            editText.setHint(hint);
    }
    
    /*
     * Shows or hides the video badge
     */
    public void setIsVideo(boolean isVideo)
    {
    	this.isVideo = isVideo;
    	
        if (findViewById(R.id.whisper_video_badge) != null)
        {
        	final View view = findViewById(R.id.whisper_video_badge);
        	view.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        	int width = getWidth();
        	int height = getHeight();

        	// if the view size is not known yet
        	// then a GlobalLayoutListener positions the badge later
        	if (!(isVideo && width == 0) && height != 0)
        	{
        		if (getParent() != null)
        			view.setLayoutParams(createOverlayLayoutParams(getWidth(), getHeight()));
        	}
        	else
        	{
        		if (layoutListener == null)
        		{
        			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    				{
    					@Override
    				    public void onGlobalLayout()
    				    {
    						// Waits for both dimensions to be nonzero. It then removes itself and
    						// clears the field, so a later call can register again.
    						if (getWidth() == 0 || getHeight() == 0)
    							return;

    						view.setLayoutParams(createOverlayLayoutParams(getWidth(), getHeight()));
    						getViewTreeObserver().removeGlobalOnLayoutListener(this);
    						layoutListener = null;
    				    }
    				};
    			
    				getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        		}
        	}
        }
    }
    
    public void setText(String text)
    {
        // Goes through the watcher like typed text; the delayed clamp then uses the new layout
        // height.
        editText.setText(text);
        editText.postDelayed(new Runnable()
        {
			@Override
			public void run()
			{
				clampTextOffset();
			}
		}, 100);
    }

    public boolean hasImage()
    {
        return imageView.getDrawable() != null;
    }

    public void showKeyboard()
    {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public void removeTextWatcher(TextWatcher textWatcher)
    {
        editText.removeTextChangedListener(textWatcher);
    }
    
    public void setDarkOverlayVisible(boolean visible)
    {
        // The overlay shows only when requested and the current font asks for it.
        if (visible && createFont != null && createFont.isOverlay())
            darkOverlay.setVisibility(VISIBLE);
        else
            darkOverlay.setVisibility(GONE);
    }

    public void setImageVisible(boolean visible)
    {
        if (visible)
            imageView.setVisibility(VISIBLE);
        else
            imageView.setVisibility(GONE);
    }
    
    public WhisperEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public WhisperEditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
      	initViews();
    }
    
    public Bitmap getBackgroundBitmap()
    {
        return backgroundBitmap;
    }
    
    public int getImageIndex()
    {
        return imageIndex;
    }
    
    public String getImageUrl()
    {
        return imageUrl;
    }
    
    public boolean getIsVideo()
    {
    	return isVideo;
    }
    
	/**
	 * Returned in base units, independent of the current scale.
	 */
	public float getTextYOffset()
	{
		return textYOffset;
	}
	
	/**
	 * Read by onMeasure and onSizeChanged on their next run; nothing triggers a new layout here.
	 */
	public void setForceToWhisperAspectRatio(boolean force)
	{
		this.forceWhisperAspectRatio = force;
	}

    public void setImageIndex(int imageIndex)
    {
        this.imageIndex = imageIndex;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
    
    /**
     * Enables the drag branch of onTouchEvent.
     */
    public void setTextMovable(boolean isMovable)
	{
		this.textMovable = isMovable;
	}
    
    /**
     * Takes base units and converts them with the current scale; it is not clamped or redrawn
     * until clampTextOffset or a draw runs.
     */
    public void setTextYOffset(float textYOffset)
    {
    	this.textYOffset = textYOffset;
    	offsetPx = textYOffset * scale;
    }
    
    /**
     * Full-size view shown when not editable; it paints the EditText's text at the view's scale
     * over the image view beneath.
     */
    private class TextCanvasView extends View
    {
		public TextCanvasView(Context context)
		{
			super(context);
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			drawText(canvas, scale);
		}
    }
}
