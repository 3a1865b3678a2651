/*
 * Shows each element of an Attachment array as one row of the platform's simple_list_item_1
 * layout, whose root view is a TextView. onBindViewHolder sets the row text to the attachment's
 * title and a click listener that passes that attachment to the AdapterCallback given at
 * construction, so the adapter itself opens nothing. The array is kept as given and not changed
 * here, so getItemCount is its length.
 */
package com.norvivan.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivan.androidapp.models.Attachment;

/** Lists attachments by title; a tap hands the attachment to the callback. */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    public interface AdapterCallback {
        void onMethodCallback(Attachment attachment);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    private final Context context;
    private final Attachment[] attachments;
    private final AdapterCallback callback;

    public AttachmentAdapter(Context context, Attachment[] attachments, AdapterCallback callback) {
        this.context = context;
        this.attachments = attachments;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Attachment attachment = attachments[position];
        ((TextView) holder.itemView).setText(attachment.title);
        // Set on every bind because holders are recycled; the lambda captures this position's
        // attachment, so a reused row never reports the one it showed before.
        holder.itemView.setOnClickListener(v -> callback.onMethodCallback(attachment));
    }

    @Override
    public int getItemCount() {
        return attachments.length;
    }
}
