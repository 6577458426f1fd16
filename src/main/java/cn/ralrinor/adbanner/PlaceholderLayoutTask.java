/*
 * Replaces everything in the given layout with a centered image and a localized network-failure
 * text below it. ActivityWebViewClient posts it to a handler after a load error. The image is read
 * from a class resource and resized to a square based on the screen width.
 */
package cn.ralrinor.adbanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

class PlaceholderLayoutTask implements Runnable {
    final ActivityWebViewClient client;
    private final RelativeLayout layout;

    PlaceholderLayoutTask(ActivityWebViewClient client, RelativeLayout layout) {
        this.client = client;
        this.layout = layout;
    }

    public void run() {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView imageView = new ImageView(client.activity.context);
        Bitmap bitmap = null;
        // The path is resolved relative to this class's package; getResourceAsStream returns null
        // when the resource is missing, and try-with-resources skips closing a null stream.
        try (InputStream in = getClass().getResourceAsStream("i/wait_bg")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        // The text's BELOW rule refers to this same id to place the text under the image, so the
        // two values must match.
        imageView.setId(898);
        imageView.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, 898);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView textView = new TextView(client.activity.context);
        textView.setText(LocalizedStrings.translate("networkingfails"));
        textView.setTextSize(15);
        // Existing children are removed first so that repeated runs do not stack views.
        layout.removeAllViews();
        layout.addView(imageView, imageParams);

        // The image is sized to 70% of the screen width
        RelativeLayout.LayoutParams imageParamsAfter =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        client.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        imageParamsAfter.height = (int) (screenWidth * 0.7);
        imageParamsAfter.width = (int) (screenWidth * 0.7);

        layout.addView(textView, textParams);
    }
}
