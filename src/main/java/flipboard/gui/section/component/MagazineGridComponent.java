/*
 * Drives a draggable grid of magazine tiles. setMagazines builds the item list, which can end with
 * a create-new tile, and hands it to the FLDynamicGridView, whose inner adapter inflates, recycles
 * and binds each tile. Selection, drag eligibility and badge display all read the mode and
 * create-tile flag stored by the latest setMagazines call, so that call has to come before the
 * grid renders. Clicks toggle a magazine's isSelected flag, repaint the grid and notify the
 * listener; drops pass both magazine targets to FlipboardManager.moveMagazine.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLMediaView;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MagazineGridComponent {
    public enum SelectionMode {
        DISABLED,
        SINGLE
    }

    public interface OnMagazineSelectedListener {
        void onCreateNewMagazineSelected();
        void onMagazineSelected(Magazine magazine);
    }

    /**
     * Marker type only: getItemViewType tells the create-new tile apart from real magazines by
     * instanceof and gives it view type 1.
     */
    public static class CreateNewMagazineTile extends Magazine {
    }

    public class MagazineTileViewAdapter implements FLDynamicGridView.ViewAdapter {
        @Override
        public boolean canDrag(Object o) {
            // A tile can be dragged only if it is a real, non-placeholder magazine, the grid shows
            // the create tile, and the current user's uid matches the author's userid, so the
            // create tile and placeholders stay fixed.
            return getItemViewType(o) == 0 &&
                    showCreateTile &&
                    !((Magazine) o).isDummyMagazine &&
                    FlipboardManager.instance.getCurrentUser().uid.equals(((Magazine) o).author.userid);
        }

        @Override
        public void onDrop(int firstPosition, Object first, int secondPosition, Object second) {
            final String firstTarget = ((Magazine) first).magazineTarget;
            // A drop with no second item passes a null target; both result callbacks are empty, so
            // nothing here reacts to the server's answer.
            final String secondTarget = second == null ? null : ((Magazine) second).magazineTarget;
            FlipboardManager.instance.moveMagazine(FlipboardManager.instance.getCurrentUser(),
                    firstTarget,
                    secondTarget,
                    new Flap.TypedResultObserver<Map<String, Object>>() {
                        @Override
                        public void notifySuccess(Map<String, Object> x) {

                        }

                        @Override
                        public void notifyFailure(String y) {

                        }
                    }
            );
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(Object o) {
            return o instanceof CreateNewMagazineTile ? 1 : 0;
        }

        @Override
        public View getView(int rank, Object o, View v, ViewGroup parent) {
            View view;

            // The create tile has no holder and no per-item data, so a recycled view is returned
            // as it is.
            if (getItemViewType(o) == 1) {
                if (v == null) {
                    v = View.inflate(parent.getContext(), R.layout.magazine_tile_create, null);
                    v.setLayoutParams(MagazineGridComponent.this.createTileLayoutParams());
                }
                view = v;
            } else {
                MagazineTileHolder holder;

                if (v == null) {
                    v = View.inflate(parent.getContext(), R.layout.magazine_tile, null);
                    holder = new MagazineTileHolder();
                    ButterKnife.bind(holder, v);
                    v.setLayoutParams(createTileLayoutParams());
                    v.setTag(holder);
                } else {
                    holder = (MagazineTileHolder) v.getTag();
                    // Reset first because bindMagazine sets the icon and type label only in some
                    // branches; without it, a lock or contributor badge from the previous magazine
                    // would stay on a recycled tile.
                    holder.reset();
                }

                view = v;
                bindMagazine((Magazine) o, holder);
            }

            return view;
        }

        @Override
        public void onItemClick(Object o, View view) {
            // Without a listener, clicks do nothing, not even toggle selection.
            if (selectionListener == null) {
                return;
            }

            switch (getItemViewType(o)) {
                case 0:
                    if (!(o instanceof Magazine)) {
                        break;
                    }
                    Magazine mag = (Magazine) o;
                    mag.isSelected = !mag.isSelected;
                    // In SINGLE mode the previous pick is cleared, so at most one tile shows the
                    // selected mask; clicking the same tile again only toggles its flag and keeps
                    // it as selectedMagazine.
                    if(selectionMode == SelectionMode.SINGLE){
                        if(selectedMagazine != null && selectedMagazine != mag){
                            selectedMagazine.isSelected = false;
                        }
                        selectedMagazine = mag;
                    }

                    // Repaint so that getView rebinds the visible tiles and setSelected applies
                    // the new masks.
                    gridView.notifyAdapterChanged();
                    selectionListener.onMagazineSelected(mag);
                    break;
                case 1:
                    selectionListener.onCreateNewMagazineSelected();
                    break;
            }
        }
    }

    public class MagazineTileHolder {
        public void setSelected(boolean selected) {
            AndroidUtil.applyColorMask(imageView, selected ? selectedMask : unselectedMask);
        }

        public final void reset() {
            imageView.reset();
            titleTextView.setText("");
            icon.setImageResource(0);
            icon.setVisibility(View.GONE);
            typeTextView.setVisibility(View.GONE);

            AndroidUtil.applyColorMask(imageView, unselectedMask);
        }

        public FLMediaView imageView;
        public TextView titleTextView;
        public ImageView icon;
        public TextView typeTextView;
    }

    public MagazineGridComponent(FLDynamicGridView view) {
        // Binding the component itself only resolves the two mask colors; the adapter is set after
        // gridView is assigned because getView uses gridView to size tiles.
        ButterKnife.bind(this, view);
        this.gridView = view;
        view.setViewAdapter(new MagazineTileViewAdapter());
    }

    public AbsListView.LayoutParams createTileLayoutParams() {
        // Height is width divided by 0.8, truncated: a 240-pixel column gives tiles 300 pixels
        // tall.
        int width = gridView.getColumnWidthSafe();
        // tile height follows a 0.8 width-to-height ratio
        return new AbsListView.LayoutParams(width, (int) (width / 0.8F));
    }


    public void setMagazines(List<? extends Magazine> magazines, boolean showCreateTile, SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        this.showCreateTile = showCreateTile;
        final List<Object> items;

        // With the create tile on, a null or empty list is replaced by two placeholder magazines,
        // so the grid shows three items; five magazines give six items, with the create tile last.
        if (showCreateTile) {
            if (magazines == null || magazines.isEmpty()) {
                items = new ArrayList<>(3);
                items.add(new Magazine(FlipboardApplication.instance.getString(R.string.picks_magazine), Section.MagazineVisibility.publicMagazine, R.drawable.default_mag_my_picks, null));

                items.add(new Magazine(FlipboardApplication.instance.getString(R.string.read_later), Section.MagazineVisibility.privateMagazine, R.drawable.default_mag_read_later, null));
            } else {
                items = new ArrayList<>(magazines.size() + 1);
                items.addAll(magazines);
            }
            items.add(new CreateNewMagazineTile());
        } else {
            items = new ArrayList<>(magazines.size());
            items.addAll(magazines);
        }
        gridView.setItems(items);
    }

    public void setSelectionListener(OnMagazineSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void bindMagazine(Magazine magazine, MagazineTileHolder holder) {
        // Every bound remote id is recorded; the set keeps each id once and is not cleared here,
        // so it covers every magazine bound since construction.
        remoteIds.add(magazine.remoteid);
        // Placeholder magazines use their bundled drawable; others load the magazine image when
        // its URL is valid, or else the app config's default magazine image, with a gray
        // placeholder while loading.
        if (magazine.isDummyMagazine) {
            holder.imageView.setImageResource(magazine.defaultMagazineDrawableId);
        } else {
            Load.Loader loader = Load.with(holder.imageView.getContext())
                    .placeholder(R.color.gray_medium);
            if (magazine.image != null && magazine.image.hasValidUrl()) {
                loader.loadImage(magazine.image).into(holder.imageView);
            } else {
                loader.loadUrl(FlipboardManager.instance.getAppConfig().DefaultMagazineImageURLString)
                        .into(holder.imageView);
            }
        }
        holder.titleTextView.setText(magazine.title);

        String currentUserId = FlipboardManager.instance.getCurrentUser().uid;
        // Badges appear only when the create tile is shown: private magazines get a lock and the
        // private label, other magazines by another author get the contributor icon and shared
        // label, and the user's own visible magazines get none.
        if (showCreateTile) {
            if (!magazine.isMagazineVisible()) {
                holder.icon.setImageResource(R.drawable.lock);
                holder.icon.setVisibility(View.VISIBLE);

                holder.typeTextView.setText(R.string.magazine_private);
                holder.typeTextView.setVisibility(View.VISIBLE);
            } else if (magazine.author != null && !magazine.author.userid.equals(currentUserId)) {
                holder.icon.setImageResource(R.drawable.contributor);
                holder.icon.setVisibility(View.VISIBLE);

                holder.typeTextView.setText(R.string.magazine_multiple_contributor_shared);
                holder.typeTextView.setVisibility(View.VISIBLE);
            }
        }

        // In DISABLED mode the mask is not touched here, so recycled tiles keep the unselected
        // mask set by reset.
        if (selectionMode != SelectionMode.DISABLED) {
            holder.setSelected(magazine.isSelected);
        }
    }

    /**
     * Both masks are filled from color resources by the generated binder that the constructor
     * triggers.
     */
    public @ColorInt
    int selectedMask;
    public @ColorInt
    int unselectedMask;

    public final Set<String> remoteIds = new HashSet<>();
    public final FLDynamicGridView gridView;
    public OnMagazineSelectedListener selectionListener;
    public SelectionMode selectionMode = SelectionMode.DISABLED;
    public boolean showCreateTile = false;
    /**
     * Last clicked magazine in SINGLE mode; setMagazines does not clear it.
     */
    public Magazine selectedMagazine;
}
