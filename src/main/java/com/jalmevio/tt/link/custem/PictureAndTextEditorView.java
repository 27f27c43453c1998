/*
 * Keeps pictures and text in one Editable: insertBitmap puts in the marker text covered by an
 * ImageSpan, a TextWatcher deletes a whole marker when an edit touches any part of it, and
 * getmContentList walks the spans in text order to split the text into pieces. Pictures are read
 * from file and scaled to the editor's width before they are shown.
 */
package com.jalmevio.tt.link.custem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 图文混排编辑框. A picture is kept in the text as the marker "☆path☆" covered by an ImageSpan
 * that shows the picture, on a line of its own. getmContentList() hands the content back in
 * order: the text runs as typed and each picture as "☆path☆".
 */
public class PictureAndTextEditorView extends EditText {

    private static final String MARK = "☆";
    private static final String LINE = "\n";

    /** Picture spans hit by the edit under way; their leftover marker text is removed after it. */
    private final List<ImageSpan> brokenSpans = new ArrayList<>();
    /**
     * Set while afterTextChanged deletes marker text, because those deletes run this same watcher
     * again; without it they would be collected and processed over and over.
     */
    private boolean isRemoving = false;

    public PictureAndTextEditorView(Context context) {
        super(context);
        init();
    }

    public PictureAndTextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is how many characters the edit replaces; zero is a pure insertion that
                // cannot break a picture.
                if (isRemoving || count <= 0 || !(s instanceof Spanned)) {
                    return;
                }
                // Deleting any part of a marker deletes the whole picture.
                Spanned spanned = (Spanned) s;
                ImageSpan[] spans = spanned.getSpans(start, start + count, ImageSpan.class);
                for (ImageSpan span : spans) {
                    int spanStart = spanned.getSpanStart(span);
                    int spanEnd = spanned.getSpanEnd(span);
                    // Overlap test: the span touches the replaced range. Example: a 7-character
                    // marker at 10 to 17 and a backspace at 16 (start 16, count 1) overlap, so the
                    // picture is queued.
                    if (spanStart < start + count && spanEnd > start) {
                        brokenSpans.add(span);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isRemoving || brokenSpans.isEmpty()) {
                    return;
                }
                isRemoving = true;
                for (ImageSpan span : brokenSpans) {
                    // Positions are read after the edit, when the span has shrunk to what is left
                    // of the marker; getSpanStart gives -1 for a span no longer in the text, which
                    // the check below skips.
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    s.removeSpan(span);
                    if (spanStart >= 0 && spanEnd > spanStart) {
                        s.delete(spanStart, spanEnd);
                    }
                }
                brokenSpans.clear();
                isRemoving = false;
            }
        });
    }

    /**
     * 在光标处插入图片. The picture goes on a line of its own: a line break is put before it
     * unless it starts a line, and one after it.
     */
    public void insertBitmap(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        String marker = MARK + path + MARK;
        SpannableString spannable = new SpannableString(marker);
        spannable.setSpan(new ImageSpan(getPictureDrawable(path), path), 0, marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = getEditableText();
        // Without a selection getSelectionStart gives -1, so the insert point falls back to 0.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        // A selection made backwards has start after end; swapping makes the range valid for
        // replace.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        start = Math.min(start, editable.length());
        end = Math.min(end, editable.length());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Example: text "abc" with the cursor at 3 inserts "\n☆p☆\n", and the cursor then sits at
        // 3 + 5 + 2 = 10, on the line after the picture.
        if (start > 0 && editable.charAt(start - 1) != '\n') {
            builder.append(LINE);
        }
        builder.append(spannable);
        builder.append(LINE);
        // Any selected text is replaced by the picture.
        editable.replace(start, end, builder);
        setSelection(Math.min(start + builder.length(), getEditableText().length()));
    }

    /**
     * 获取图文内容. Text runs come as typed, less the line break put before and after each
     * picture; runs holding nothing but blanks are left out. Each picture comes as "☆path☆".
     * No element is empty.
     */
    public List<String> getmContentList() {
        List<String> contentList = new ArrayList<>();
        final Editable editable = getEditableText();
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        // getSpans does not promise text order, so the spans are sorted by start position before
        // the walk.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return editable.getSpanStart(a) - editable.getSpanStart(b);
            }
        });
        int textStart = 0;
        boolean afterPicture = false;
        for (ImageSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // A span starting before the current point overlaps one already handled and is
            // skipped; an ImageSpan without a source is skipped too, and its text stays in the
            // next text run.
            if (spanStart < textStart || span.getSource() == null) {
                continue;
            }
            // Example: "hi\n☆p☆\nbye" gives "hi", "☆p☆" and "bye", the line break on each side of
            // the picture being dropped by addText.
            addText(contentList, editable.subSequence(textStart, spanStart).toString(), afterPicture, true);
            contentList.add(MARK + span.getSource() + MARK);
            textStart = spanEnd;
            afterPicture = true;
        }
        addText(contentList, editable.subSequence(textStart, editable.length()).toString(), afterPicture, false);
        return contentList;
    }

    private void addText(List<String> contentList, String text, boolean afterPicture, boolean beforePicture) {
        // Only one line break is removed on each side, matching the one that insertBitmap adds.
        if (afterPicture && text.startsWith(LINE)) {
            text = text.substring(1);
        }
        if (beforePicture && text.endsWith(LINE)) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.trim().length() > 0) {
            contentList.add(text);
        }
    }

    /**
     * The picture scaled down to the editor's width, or a grey box if the file cannot be read.
     */
    private Drawable getPictureDrawable(String path) {
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // getWidth is 0 before the view has been laid out, so the screen width is used instead.
        if (maxWidth <= 0) {
            maxWidth = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        }
        if (maxWidth <= 0) {
            maxWidth = 480;
        }
        Bitmap bitmap = decodeBitmap(path, maxWidth);
        Drawable drawable;
        int width;
        int height;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            if (width > maxWidth) {
                // The multiply is done in long so that large pictures cannot overflow int.
                // Example: 2000 by 1500 with maxWidth 1000 becomes 1000 by 750.
                height = (int) ((long) height * maxWidth / width);
                width = maxWidth;
            }
        } else {
            drawable = new ColorDrawable(Color.LTGRAY);
            width = maxWidth / 2;
            height = maxWidth / 2;
        }
        // A height of at least 1 keeps the bounds from being empty.
        drawable.setBounds(0, 0, width, Math.max(height, 1));
        return drawable;
    }

    private Bitmap decodeBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture size, without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while the halved width still reaches maxWidth. Example: width
        // 4000 and maxWidth 1000: 2000 and 1000 both qualify, 500 does not, so the sample is 4 and
        // the picture decodes 1000 wide. If the file cannot be read the size is not positive, the
        // loop does not run, and the decode gives null.
        while (options.outWidth / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
