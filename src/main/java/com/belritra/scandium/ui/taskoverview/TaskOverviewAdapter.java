/*
 * Shows tasks as RecyclerView rows with a title, a description and an icon that is loaded later.
 * setTasks and setColors store the data that a full bind reads. onBindViewHolder either binds a
 * row fully from the task list or applies a Bundle payload of changed fields. Icons come from the
 * cache when present, otherwise from a request whose callback goes through TaskViewHolder.setIcon.
 * setIcon checks the holder's bound task id, so a recycled row does not show another task's icon.
 * A click maps the holder's adapter position back to a task id for the OnItemClickListener.
 */
package com.belritra.scandium.ui.taskoverview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.task.TaskIconLoader;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.ColorMatrixEvaluator;
import com.belritra.scandium.color.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TaskOverviewAdapter extends RecyclerView.Adapter<TaskOverviewAdapter.TaskViewHolder> {
    /**
     * Set when the constructor calls uiComponent.inject(this). loadIcon uses it for both the icon
     * cache lookup and the remote icon request, so it must be set before any row binds.
     */
    @Inject BelritraBootstrap taskRepository;

    private List<Task> tasks = new ArrayList<>();
    /**
     * setIcon posts icon application through this main-looper handler, so the ImageView is changed
     * on the UI thread whichever thread delivered the icon.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * All three stay 0 until setColors is called; the full bind applies them to every row.
     */
    private int backgroundColor = 0;
    private int titleColor = 0;
    private int descriptionColor = 0;

    private OnItemClickListener itemClickListener;

    public TaskOverviewAdapter(UiComponent uiComponent, OnItemClickListener itemClickListener) {
        uiComponent.inject(this);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only the reference is replaced, and the RecyclerView is not notified here, so the caller has
     * to issue a notify call before rows reflect the new list.
     */
    protected void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Only stored; rows bound earlier keep their old colors until they are bound again.
     */
    protected void setColors(int backgroundColor, int titleColor, int descriptionColor) {
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
    }

    @Override
    public TaskOverviewAdapter.TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_task_overview_view, parent, false);

        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TaskOverviewAdapter.TaskViewHolder holder, final int position) {
        bindTask(holder, position);
    }

    /**
     * RecyclerView passes a non-empty payload list for a partial change and an empty list for a
     * full bind; bindTask branches on that.
     */
    @Override public void onBindViewHolder(TaskViewHolder holder, int position, List<Object> payloads) {
        bindTask(holder, position, payloads);
    }

    public void bindTask(final TaskOverviewAdapter.TaskViewHolder holder, int position) {
        // An empty payload list forces the full-bind branch.
        bindTask(holder, position, new ArrayList<Object>());
    }

    public void bindTask(final TaskOverviewAdapter.TaskViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read, and it is cast to Bundle, so every payload sent for this
        // adapter has to be a Bundle.
        if (!payloads.isEmpty()) {
            // Partial update: only apply the values contained in the payload
            Bundle payload = (Bundle) payloads.get(0);

            if (payload.containsKey("KEY_NAME")) {
                holder.titleView.setText(payload.getString("KEY_NAME"));
            }
            if (payload.containsKey("KEY_DESCRIPTION")) {
                holder.descriptionView.setText(payload.getString("KEY_DESCRIPTION"));
            }
            if (payload.containsKey("KEY_ICON_PATH")) {
                // The value under KEY_ICON_PATH is read as a serialized Task, because loadIcon
                // needs the whole task for the cache lookup and the bound-id check.
                final Task task = (Task) payload.getSerializable("KEY_ICON_PATH");
                loadIcon(holder, task);
            }
        } else {
            // Full bind of the task at this position

            final Task task = tasks.get(position);
            holder.titleView.setText(task.getName());
            holder.descriptionView.setText(task.getDescription());

            // Alternate between 3 shades for the image background
            switch (position % 3) {
                case 0:
                    holder.taskImageLayout.setBackgroundColor(ColorUtils.lighten(backgroundColor));
                    break;
                case 1:
                    holder.taskImageLayout.setBackgroundColor(backgroundColor);
                    break;
                case 2:
                    holder.taskImageLayout.setBackgroundColor(ColorUtils.darken(backgroundColor));
                    break;
            }

            holder.titleView.setTextColor(titleColor);
            holder.descriptionView.setTextColor(descriptionColor);

            // Clearing the old bitmap and recording the new id before the load keeps a recycled
            // holder from showing the previous task's icon, or from accepting it when it arrives
            // late.
            holder.taskImage.setImageBitmap(null);
            holder.setBoundTaskId(task.getId());

            // Local tasks start no icon load, so their image stays empty after the clear above.
            if (!task.isLocal()) {
                loadIcon(holder, task);
            }
        }
    }

    /**
     * On a cache hit the icon is applied at once without animation. On a miss the sync service is
     * asked for the icon, and the callback applies it with the fade animation. onNoIcon leaves the
     * cleared image as it is.
     */
    private void loadIcon(final TaskOverviewAdapter.TaskViewHolder holder, final Task task) {
        Bitmap cachedIcon = taskRepository.getDataService().getCacheManager().loadIcon(task);
        if (cachedIcon != null) {
            holder.setIcon(task, cachedIcon, false);
        } else {
            taskRepository.getSyncService().requestTask(task, 300, new TaskIconLoader.IconLoadCallback() {
                @Override public void onIconLoaded(Bitmap icon) {
                    holder.setIcon(task, icon, true);
                }

                @Override public void onNoIcon() {
                    // Nothing to show
                }
            });
        }
    }

    @Override
    public long getItemId(int item) {
        // The position itself serves as the item id, so an id follows the position rather than the
        // task.
        return item;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String taskId);
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Empty until the first full bind, so setIcon drops any icon whose task id does not match.
         */
        private String boundTaskId = "";
        public View taskImageLayout;
        public ImageView taskImage;
        public TextView titleView;
        public TextView descriptionView;

        public TaskViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            taskImageLayout = v.findViewById(R.id.task_image_layout);
            taskImage = (ImageView) v.findViewById(R.id.task_image);
            titleView = (TextView) v.findViewById(R.id.task_title);
            descriptionView = (TextView) v.findViewById(R.id.task_description);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                final int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while the adapter has changes
                // pending; this range check filters that out, along with positions past the
                // current list.
                if (position >= 0 && position < tasks.size()) {
                    Task task = tasks.get(position);
                    itemClickListener.onItemClick(itemView, task.getId());
                }
            }
        }

        protected synchronized void setBoundTaskId(String taskId) {
            this.boundTaskId = taskId;
        }

        /**
         * The id is checked when the callback arrives and again on the main thread before a
         * matching icon is applied.
         */
        protected synchronized void setIcon(final Task task, final Bitmap icon, final boolean animate) {
            // The id is compared here and again inside the posted Runnable, because the row can be
            // rebound to another task between posting and running.
            if (boundTaskId.equals(task.getId())) {
                uiHandler.post(new Runnable() {
                    @Override public void run() {
                        if (boundTaskId.equals(task.getId())) {
                            applyIcon(icon, animate);
                        }
                    }
                });
            }
        }

        /**
         * When animated, the bitmap is wrapped in a drawable with a ColorMatrixColorFilter, and an
         * ObjectAnimator drives that filter's colorMatrix property through the
         * ColorMatrixEvaluator for 1500 ms. Each update sets the filter on the drawable again, so
         * the drawable receives the changed matrix. Without animation the bitmap is set directly.
         */
        private void applyIcon(final Bitmap icon, final boolean animate) {
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.task_image);

            if (animate) {
                final BitmapDrawable bitmap = new BitmapDrawable(itemView.getContext().getResources(), icon);

                final ColorMatrixEvaluator evaluator = new ColorMatrixEvaluator();
                final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(evaluator.getColorMatrix());

                imageView.setImageDrawable(bitmap);
                bitmap.setColorFilter(filter);

                final ObjectAnimator animator = ObjectAnimator.ofObject(filter, "colorMatrix", evaluator, evaluator.getColorMatrix());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        bitmap.setColorFilter(filter);
                    }
                });
                animator.setDuration(1500);
                animator.start();
            } else {
                imageView.setImageBitmap(icon);
            }
        }
    }
}
