/*
 * Feeds reading-history models into a RecyclerView and tracks which of them the user has selected.
 * Each model's uiType chooses the view type: sticky rows and no-more rows get their own holders,
 * and all other rows use Holder wrapping a ReadHistoryLayout. Holder handles row clicks,
 * action-button clicks and long clicks, and forwards them to an ItemActionListener. In edit mode
 * it also adds or removes the model in the shared selectedModels set and tells the
 * SelectionListener. Selection is kept by model rather than by position, so it survives rebinding.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ReadHistoryAdapter extends RecyclerView.Adapter {

    /**
     * These are the uiType values stored on models. onCreateViewHolder tests the same literals, 4
     * and 5.
     */
    public static final int TYPE_ITEM = 3;
    public static final int TYPE_STICKY = 4;
    public static final int TYPE_NO_MORE = 5;
    private List<ReadHistoryModel> models;
    private String sourceTag; // 高亮关键字
    private boolean editMode;
    /**
     * Keeps selected models in insertion order. setEditMode and selectPositions clear it;
     * selectAllItems and Holder row clicks add to it.
     */
    private Set<ReadHistoryModel> selectedModels = new LinkedHashSet<>();
    private ItemActionListener itemListener;
    private SelectionListener selectionListener;

    private boolean showAction;//是否显示添加到书架按钮区域
    private String showLocation;//添加到书架按钮所处的位置：书架、历史
    private String pageSource;//页面来源打点信息
    private String channelStyle;//正文打点信息

    public interface SelectionListener {
        void onSelectionChanged(ReadHistoryModel model, boolean b);
    }

    public interface ItemActionListener {

        void onItemClick(ReadHistoryModel model, String text);

        boolean onDownloadClick(ReadHistoryModel model, String text);

        void onAddToShelf(ReadHistoryModel model, int position, String pageSource, String text);

        boolean onItemLongClick(ReadHistoryModel model, int position);
    }

    public void setChannelStyle(String channelStyle) {
        this.channelStyle = channelStyle;
    }

    public void setSourceTag(String tag) {
        sourceTag = tag;
    }

    public List<ReadHistoryModel> getModels() {
        return models;
    }

    public void setModels(List<ReadHistoryModel> models) {
        // Keeps the list by reference and does not notify. The caller must trigger a refresh, and
        // later changes to the list appear on the next bind.
        this.models = models;
    }

    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    /**
     * Returns the model's uiType, or -1 for a null list or an out-of-range position. A -1 then
     * falls to the Holder branch of onCreateViewHolder.
     */
    public int getItemViewType(int position) {
        if (models != null && models.size() > position)
            return models.get(position).uiType;
        return -1;
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        return selectedModels;
    }

    /**
     * Clears the selection on every call, whether entering or leaving edit mode. Existing rows
     * pick up the new flag only when rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedModels.clear();
    }

    /**
     * Sets the ItemActionListener that Holder forwards row clicks, button clicks and long clicks
     * to.
     */
    public void setFetcher(ItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (models != null && models.size() > position) {
            if (holder instanceof Holder) {
                Holder h = ((Holder) holder);
                h.setEditMode(editMode);
                ReadHistoryModel model = models.get(position);
                // Rows where isIxdaTra() is true always get the literal "jilu" as show location;
                // all others get the adapter-wide value.
                model.setShowLocation(model.isIxdaTra() ? "jilu" : showLocation);
                // The divider flag is false for the last two positions. With 10 models, positions
                // 0 to 7 get true and positions 8 and 9 get false.
                h.bindWithCover(model, selectedModels.contains(model), sourceTag, position < models.size() - 2);
            } else if (holder instanceof CustomerStickyHolder) {
                ((CustomerStickyHolder) holder).bind(models.get(position), position);
            }
        }
    }

    // 带payload的局部刷新，"refresh_add_shelf_button"时完整绑定
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads != null && payloads.size() != 0) {
            // Any other first payload rebinds through bindNormal, which skips the cover load and
            // the exposure setup, and then returns. Rows that are not Holder get nothing on this
            // path.
            if (!"refresh_add_shelf_button".equals(payloads.get(0))) {
                if (holder instanceof Holder) {
                    Holder h = ((Holder) holder);
                    h.setEditMode(editMode);
                    ReadHistoryModel model = models.get(position);
                    model.setShowLocation(model.isIxdaTra() ? "jilu" : showLocation);
                    h.bindNormal(model, selectedModels.contains(model), sourceTag, position < models.size() - 2);
                }
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every other type, including TYPE_ITEM and -1, gets a Holder. Its layout reads showAction
        // once at creation, so a later setShowAction does not affect rows already built.
        if (viewType == 4) {
            return new CustomerStickyHolder(parent.getContext());
        } else if (viewType == 5) {
            return new NoMoreHolder(parent.getContext());
        } else {
            //这里区分返回Holder
            return new Holder(new ReadHistoryLayout(parent.getContext(), showAction));
        }


    }

    /**
     * Replaces the whole selection. Each index must be valid for models; a null or empty array
     * just leaves the selection empty.
     */
    public void selectPositions(int[] checkedPositions) {
        selectedModels.clear();
        if (checkedPositions == null || checkedPositions.length == 0)
            return;
        for (int position : checkedPositions) {
            selectedModels.add(models.get(position));
        }
    }

    /**
     * Adds to the current selection without clearing it first, and skips sticky and no-more rows.
     */
    public void selectAllItems() {
        if (models != null) {
            for (ReadHistoryModel model : models) {
                if (model.uiType == TYPE_ITEM) {
                    selectedModels.add(model);
                }
            }
        }
    }

    /**
     * Counts TYPE_ITEM rows by subtracting the others from the total. For example, 12 models with
     * 2 sticky rows and 1 no-more row give 9.
     */
    public int getSelectableCount() {
        if (models == null || models.size() == 0) {
            return 0;
        }
        int count = models.size();
        for (ReadHistoryModel model : models) {
            if (model.uiType != TYPE_ITEM) {
                count--;
            }
        }
        return count;
    }

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    /**
     * Holder keeps its own copy of the edit flag so setEditMode can skip the constraint rebuild
     * when the flag has not changed.
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ReadHistoryLayout layout;
        private ReadHistoryModel model;
        private boolean editMode;

        /**
         * Registers itself for clicks on the whole row and, through setActionListener, for
         * action-button clicks. onClick tells the two apart by the view it receives.
         */
        public Holder(ReadHistoryLayout layout) {
            super(layout);
            layout.setTag(false);
            this.layout = layout;
            layout.setOnClickListener(this);
            this.layout.setActionListener(this);
        }

        public void bindNormal(ReadHistoryModel model, boolean checked, String sourceTag, boolean showDivider) {
            this.model = model;
            layout.bindNormal(model, checked, sourceTag, showDivider, ReadHistoryAdapter.this.channelStyle, ReadHistoryAdapter.this.pageSource);
        }

        public void bindWithCover(ReadHistoryModel model, boolean checked, String sourceTag, boolean showDivider) {
            this.model = model;
            layout.bindWithCover(model, checked, sourceTag, showDivider, ReadHistoryAdapter.this.channelStyle, ReadHistoryAdapter.this.pageSource);
        }


        public void setEditMode(boolean editMode) {
            // setCheckMode rebuilds constraints, so it runs only on an actual change. The
            // long-click listener is reset on every call.
            if (this.editMode != editMode) {
                this.editMode = editMode;
                layout.setCheckMode(editMode);
            }
            // In edit mode the long-click listener is removed, so long presses do not reach
            // onItemLongClick.
            layout.setOnLongClickListener(this.editMode ? null : this);
        }


        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == layout) {
                if (itemListener != null) {
                    // onItemClick runs on every row click, in edit mode too, before the checkbox
                    // is toggled. It receives the action button's current text.
                    itemListener.onItemClick(model, layout.actionButton.getText().toString());
                }
                if (editMode) {
                    // The checkbox is not clickable by itself, so its state changes only here and
                    // during binding.
                    layout.checkBox.toggle();
                    if (layout.checkBox.isChecked()) {
                        selectedModels.add(model);
                    } else {
                        selectedModels.remove(model);
                    }
                    if (selectionListener != null)
                        selectionListener.onSelectionChanged(model, layout.checkBox.isChecked());
                }
            } else if (v == layout.actionButton) {
                // For a model already on the bookshelf, the button goes to onAddToShelf with the
                // literal 1 as position.
                if (model.isExistInBookshelf()) {
                    if (itemListener != null) {
                        itemListener.onAddToShelf(model, 1, pageSource, layout.actionButton.getText().toString());
                    }
                } else if (itemListener != null) {
                    // A true return marks the model as downloading and relabels the button at
                    // once. updateActionButton reads the same flag on later binds.
                    if (itemListener.onDownloadClick(model, layout.actionButton.getText().toString())) {
                        model.isDowning = true;
                        layout.actionButton.setText(R.string.download_text_downloading);
                    } else {
                        if (model.isTingOrAlbum() || model.isIxdaTra()) {
                            //有听书入口或追剧，刷新阅听按钮状态
                            layout.updateReadLabel();
                        }
                    }

                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed.
                return itemListener.onItemLongClick(model, getAdapterPosition());
            }
            return false;
        }


    }

}
