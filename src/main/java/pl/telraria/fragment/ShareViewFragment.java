/*
 * Dialog that lays out the current dialog items as static views in a FlowLayout and can export
 * that layout as a PNG through the system share chooser. onResume rebuilds the flow from
 * DialogItemsManager using DialogAdapter view holders. send draws the flow into a bitmap, saves it
 * to an image cache file and hands a FileProvider URI to an ACTION_SEND intent before closing the
 * dialog. Among the adapter's provider callbacks, getItem is the only one that delegates to a
 * manager.
 */
package pl.telraria.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.sw926.imagefileselector.CommonUtils;
import com.sw926.imagefileselector.ImageCropper;
import com.sw926.imagefileselector.ImageUtils;

import java.io.File;

import pl.telraria.adapter.DialogAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.DialogConfigurationProvider;
import pl.telraria.manager.DialogItemsManager;
import pl.telraria.model.DisplayableModel;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.FlowLayout;
import pl.telraria.view.Toolbar;

import timber.log.Timber;

public class ShareViewFragment extends BaseDialogFragment {

    protected Toolbar toolbar;

    protected FlowLayout flow;

    protected int buttonsPadding;
    protected int defaultHeight;

    protected DialogAdapter adapter;

    protected ToastUtils toastUtils;
    protected DialogItemsManager dialogItemsManager;
    protected DialogConfigurationProvider dialogConfigurationProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isBig()){
            return inflater.inflate(R.layout.share_view_frag_big, container, false);
        } else {
            return inflater.inflate(R.layout.share_view_frag, container, false);
        }
    }

    protected void setup() {
        // The back arrow just closes the dialog; nothing is sent.
        toolbar.setNavigationOnClickListener(view -> dismiss());
        adapter.setProvider(new DialogAdapter.Provider() {
            @Override
            public void onKeyboardItemBind(long key, EditText keyboardEditText) {

            }
            @Override
            public void moveItem(int from, int to) {

            }

            @Override
            public void removeItem(int position) {

            }

            @Override
            public void removeDialogItem(int position) {

            }

            @Override
            public void itemClicked() {

            }

            @Override
            public RecyclerViewDragDropManager getDragManager() {
                return null;
            }

            @Override
            public DisplayableModel getItem(int position) {
                return dialogItemsManager.getItem(position);
            }

            @Override
            public int countItems() {
                return 0;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    protected void send() {
        int sw = flow.getWidth();
        int sh = flow.getHeight();

        int src = flow.getWidth();
        int srch = flow.getHeight();
        // The bitmap width is the rightmost child edge, not the flow width. For example, children
        // ending at 300 and 520 px in an 800 px flow give a 520 px wide image, dropping the empty
        // space on the right. With no children maxX stays 0, and createBitmap rejects a zero width
        // with IllegalArgumentException.
        int maxX = 0;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View childAt = flow.getChildAt(i);
            maxX = Math.max(childAt.getRight(), maxX);
        }
        int scrmaxX = maxX;

        Timber.i("share Size: " + src + " x " + srch + ", maxW=" + maxX);
        // RGB_565 has no alpha channel, so transparent areas of the drawn flow cannot be kept in
        // the image.
        Bitmap bm = Bitmap.createBitmap(scrmaxX, srch, Bitmap.Config.RGB_565);
        float scale = (float) src / flow.getWidth();

        Canvas c = new Canvas(bm);
        c.scale(scale, scale);
        flow.draw(c);

        File cacheFile = CommonUtils.generateExternalImageCacheFile(getContext(), ".png");
        // PNG is lossless, so the quality value 90 has no effect on the output.
        ImageUtils.saveBitmap(bm, cacheFile.getPath(), Bitmap.CompressFormat.PNG, 90);
        // The cache file is exposed through ImageCropper's FileProvider authority, so the
        // receiving app reads it by content URI rather than by file path.
        Uri photoURI = FileProvider.getUriForFile(getContext(), ImageCropper.getFileProviderName(getContext()), cacheFile);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        sendIntent.setType("image/png");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_with)));
        // Closes only after the chooser has been launched.
        this.dismiss();
    }

    private void update() {
        // Each rebuild starts from an empty flow, so items are never duplicated across resumes.
        flow.removeAllViews();
        flow.setBackgroundColor(dialogConfigurationProvider.getBackgroundColor());
        // add items
        for (int i = 0; i < dialogItemsManager.getItemCount(); i++) {
            DisplayableModel item = dialogItemsManager.getItem(i);
            // The item type's ordinal serves as the view type, so the adapter's holders are
            // created outside a RecyclerView and bound with the item's index.
            AbstractDraggableSwipeableItemViewHolder h = adapter.createViewHolder(flow, item.getItemType().ordinal());
            adapter.onBindViewHolder(h, i);

            // Height scales the default: a scale of 1.5 with defaultHeight 80 gives 120 px. Width
            // wraps content, and buttonsPadding separates the rows.
            FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (dialogConfigurationProvider.getDialogHeightScale() * defaultHeight));
            flp.bottomMargin = buttonsPadding;
            h.itemView.setLayoutParams(flp);
            flow.addView(h.itemView);
        }
    }
}
