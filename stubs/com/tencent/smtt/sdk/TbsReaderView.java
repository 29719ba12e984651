/*
 * Stand-in for Tencent TBS's TbsReaderView (com.tencent.smtt.sdk, the X5 document reader; the TBS SDK is not served
 * here, it is a host program's component). Only the members this project's FileViewerActivity calls.
 * It shows with plain Android views what they can display: plain text (txt), images (BitmapFactory) and PDF
 * (android.graphics.pdf.PdfRenderer). preOpen answers false for anything else (doc, docx, xls, xlsx, ppt, pptx, ...),
 * so the caller falls back to the system viewer. It has no reader actions (menus, title bar) to report, so the
 * ReaderCallback is never called. The content sits in a FrameLayout at child 0, as the caller expects.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final int KIND_NONE = 0;
    private static final int KIND_TEXT = 1;
    private static final int KIND_IMAGE = 2;
    private static final int KIND_PDF = 3;

    private final FrameLayout mContainer;
    private ParcelFileDescriptor mPdfDescriptor;
    private PdfRenderer mPdfRenderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Whether this reader can show files of the given extension.
     *
     * @param download asks the real SDK to fetch a missing reader plugin; the stand-in has none to fetch
     */
    public boolean preOpen(String fileExt, boolean download) {
        return kindOf(fileExt) != KIND_NONE;
    }

    /**
     * Shows the file named by the bundle's "filePath".
     */
    public void openFile(Bundle bundle) {
        String filePath = bundle == null ? null : bundle.getString("filePath");
        closePdf();
        mContainer.removeAllViews();
        if (filePath == null) {
            showMessage("No file to open");
            return;
        }
        File file = new File(filePath);
        String ext = filePath.substring(filePath.lastIndexOf('.') + 1);
        try {
            switch (kindOf(ext)) {
                case KIND_TEXT:
                    showText(file);
                    break;
                case KIND_IMAGE:
                    showImage(file);
                    break;
                case KIND_PDF:
                    showPdf(file);
                    break;
                default:
                    showMessage("Cannot display ." + ext + " files");
                    break;
            }
        } catch (Exception | LinkageError e) {
            // LinkageError: PdfRenderer's native part, where the platform has none (a JVM host)
            closePdf();
            mContainer.removeAllViews();
            showMessage("Cannot open " + file.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Releases the open document.
     */
    public void onStop() {
        mContainer.removeAllViews();
        closePdf();
    }

    private static int kindOf(String ext) {
        if (ext == null) {
            return KIND_NONE;
        }
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "txt":
                return KIND_TEXT;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return KIND_IMAGE;
            case "pdf":
                return KIND_PDF;
            default:
                return KIND_NONE;
        }
    }

    private void showText(File file) throws IOException {
        TextView textView = new TextView(getContext());
        int padding = dp(12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Color.BLACK);
        textView.setText(decodeText(readAll(file)));
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContainer.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showImage(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a readable image");
        }
        int maxSide = 2 * Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a readable image");
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        mContainer.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showPdf(File file) throws IOException {
        mPdfDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mPdfDescriptor);
        final int pageCount = mPdfRenderer.getPageCount();
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.LTGRAY);
        listView.setDividerHeight(dp(8));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView pageView = convertView instanceof ImageView
                        ? (ImageView) convertView : new ImageView(parent.getContext());
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(renderPage(position, parent.getWidth()));
                return pageView;
            }
        });
        mContainer.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Bitmap renderPage(int index, int width) {
        if (mPdfRenderer == null) {
            return null;
        }
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        PdfRenderer.Page page = mPdfRenderer.openPage(index);
        try {
            int height = Math.max(1, (int) ((long) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    private void closePdf() {
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
            mPdfRenderer = null;
        }
        if (mPdfDescriptor != null) {
            try {
                mPdfDescriptor.close();
            } catch (IOException ignored) {
            }
            mPdfDescriptor = null;
        }
    }

    private void showMessage(String message) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.BLACK);
        textView.setText(message);
        mContainer.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * UTF-8 when the bytes are valid UTF-8 (a BOM is dropped), otherwise GB18030, the usual encoding of Chinese text files.
     */
    private static String decodeText(byte[] bytes) {
        int offset = bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb
                && (bytes[2] & 0xff) == 0xbf ? 3 : 0;
        try {
            return Charset.forName("UTF-8").newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GB18030"));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
