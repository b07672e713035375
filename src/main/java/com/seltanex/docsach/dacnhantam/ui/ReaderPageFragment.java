/*
 * Shows one chapter as HTML in a scrolling TextView. onCreateView loads the chapter's strings from
 * the repository by id, renders element 0 through Html.fromHtml, restores a scroll offset passed
 * in the arguments, and then applies the font, text size and colours stored in AppStore. For each
 * absolute image URL in the HTML, HtmlImageGetter returns a placeholder drawable at once. It fills
 * the placeholder from AppStore's bitmap store, keyed by the MD5 of the URL, or else through
 * ImageLoadTask, which downloads in the background, scales down wide images, saves them under that
 * key and re-sets the text. Taps on the text go to the hosting activity, which must implement
 * OnContentClickListener.
 */
package com.seltanex.docsach.dacnhantam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.seltanex.docsach.dacnhantam.MyApplication;
import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.core.DataCipher;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ReaderPageFragment extends Fragment {

    /**
     * Implemented by the host activity; called each time the chapter text is tapped.
     */
    public interface OnContentClickListener {
        void onContentClick();
    }

    // Placeholder drawable that paints the image once it has been loaded.
    private static class ImageHolderDrawable extends BitmapDrawable {
        /**
         * Null until the image is ready, so until then draw paints nothing.
         */
        private Drawable overlay;

        public ImageHolderDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if (overlay != null) {
                overlay.draw(canvas);
            }
        }
    }

    /**
     * The weak reference keeps the TextView from being held alive by a pending download; if it has
     * been collected, the bitmap is dropped and not saved. source holds the MD5 cache key, not the
     * URL.
     */
    private static class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
        private final Picasso imageLoader;
        private final WeakReference<TextView> targetView;

        private final String source;
        private final ImageHolderDrawable holder;

        public ImageLoadTask(TextView view, ImageHolderDrawable holder, String source) {
            this.imageLoader = Picasso.with(view.getContext());
            this.targetView = new WeakReference<>(view);

            this.holder = holder;
            this.source = source;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            try {
                // get() blocks, which is allowed here on the background thread. Picasso's memory
                // and HTTP caches are bypassed, leaving AppStore's saved bitmaps as the only
                // cache. An IOException yields null, which onPostExecute ignores.
                return imageLoader.load(params[0])
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .get();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) return;

            if (targetView.get() == null) return;

            TextView view = targetView.get();

            // Only images wider than the view are shrunk, to two thirds of the view width with the
            // aspect ratio kept: for a 900 px view and a 1200x800 image, width = 600 and height =
            // 600 * 800 / 1200 = 400.
            if (result.getWidth() > view.getWidth()) {
                int width = (int) (view.getWidth() * 2.0 / 3.0);
                int height = (int) (width * 1.0 * result.getHeight() / result.getWidth());
                result = ThumbnailUtils.extractThumbnail(result, width, height);
            }

            holder.overlay = new BitmapDrawable(view.getResources(), result);
            int w = holder.overlay.getIntrinsicWidth();
            int h = holder.overlay.getIntrinsicHeight();

            // The TextView sizes the image span from the holder's bounds, while the overlay draws
            // within its own bounds, so both must be set to the image size.
            holder.setBounds(0, 0, w, h);
            holder.overlay.setBounds(0, 0, w, h);

            // Re-set the text so the TextView lays out the new image size.
            view.setText(view.getText());

            // Saving under the MD5 key lets the next getDrawable for the same URL skip the
            // download.
            AppStore.saveBitmap(view.getContext(), result, this.source);
        }
    }

    private static class HtmlImageGetter implements Html.ImageGetter {
        private final TextView textView;

        public HtmlImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Empty or relative sources get no drawable; only absolute URLs are loaded.
            if (TextUtils.isEmpty(source)) return null;

            Uri sourceUri = Uri.parse(source);
            if (sourceUri.isRelative()) return null;

            String key = DataCipher.md5(source);

            // The holder starts with zero bounds, so the image takes no space until a bitmap is
            // attached.
            ImageHolderDrawable holder = new ImageHolderDrawable(textView.getResources(), null);
            Bitmap bitmap = AppStore.loadBitmap(textView.getContext(), key);

            // A cache miss starts an asynchronous download; a hit attaches the saved bitmap right
            // away.
            if (bitmap == null) {
                new ImageLoadTask(textView, holder, key).execute(sourceUri);
            } else {
                holder.overlay = new BitmapDrawable(textView.getResources(), bitmap);
                int w = holder.overlay.getIntrinsicWidth();
                int h = holder.overlay.getIntrinsicHeight();

                holder.setBounds(0, 0, w, h);
                holder.overlay.setBounds(0, 0, w, h);

                textView.setText(textView.getText());
            }

            return holder;
        }
    }

    private TextView textView;
    private ScrollView scrollView;
    private String[] pageContent;
    private Typeface typeface;
    /**
     * -1 means no offset to restore.
     */
    private int scrollPosition = -1;

    private OnContentClickListener listener = null;

    /**
     * The chapter id goes under "scout_key" and the offset under "scroll_key"; pass -1 to skip
     * restoring the scroll.
     */
    public static ReaderPageFragment newInstance(long chapterId, int scrollPosition) {
        ReaderPageFragment fragment = new ReaderPageFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("scout_key", chapterId);
        bundle.putInt("scroll_key", scrollPosition);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Failures, such as being called before onCreateView has set textView, are swallowed and
     * leave the text size unchanged.
     */
    public void applyTextSize() {
        try {
            // The stored size setting is mapped to a dimension resource, and getDimension returns
            // pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling it twice.
            float size = getResources().getDimension(AppStore.getDimenId(getContext(), AppStore.getSizeText(getContext())));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } catch (Exception e) {
        }
    }

    public void scrollToPosition(final int position) {
        // -1 and a not-yet-created view are ignored; otherwise the scroll runs 500 ms later on the
        // view's message queue.
        if (position != -1 && scrollView != null) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, position);
                }
            }, 500);
        }
    }

    public void applyTypeface() {
        try {
            // The font file name comes from AppStore and is read from assets/fonts; a missing file
            // or a null textView is swallowed, and the font stays unchanged.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + AppStore.getFontText(getContext()));
            textView.setTypeface(typeface);
        } catch (Exception e) {
        }
    }

    public void applyTheme() {
        try {
            // View mode 0 selects light colours; any other value selects the night colours.
            if (AppStore.getViewMode(getContext()) == 0) {
                textView.setBackgroundResource(R.color.background_material_light);
                textView.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
            } else {
                textView.setBackgroundResource(R.color.webview_night);
                textView.setTextColor(getResources().getColor(R.color.night_text_color));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 before the view exists.
     */
    public int getScrollPosition() {
        if (scrollView != null) {
            return scrollView.getScrollY();
        }
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback fails here, when the fragment attaches.
            listener = (OnContentClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnContentClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        // A missing chapter id reads as 0, and a missing offset reads as -1.
        long chapterId = getArguments().getLong("scout_key");
        scrollPosition = getArguments().getInt("scroll_key", -1);

        textView = (TextView) rootView.findViewById(R.id.text_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.content);

        pageContent = MyApplication.getRepository().loadDetail(chapterId);
        textView.setText(Html.fromHtml(pageContent[0], new HtmlImageGetter(textView), null));

        if (scrollPosition != -1) {
            // Posted so that the scroll runs after the new text has been laid out; scrolling
            // before layout would have no content height to move through.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollPosition);
                }
            });

        }

        // These run after textView is assigned, because each apply method writes to it.
        applyTypeface();
        applyTextSize();
        applyTheme();

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReaderPageFragment.this.listener != null) {
                    ReaderPageFragment.this.listener.onContentClick();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops taps after detach from reaching the old activity.
        if (this.listener != null) {
            this.listener = null;
        }
    }
}
