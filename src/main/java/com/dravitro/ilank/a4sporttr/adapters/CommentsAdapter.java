/*
 * Lists comments and replies in a RecyclerView, where each row's Comment.state decides whether the
 * body, the reply button and an inline edit form are visible. The adapter only reads that state at
 * bind time, so a visible change needs the owner to update the state and refresh the list. Taps on
 * a row's header or reply button go to the delegate's commentClicked with the row position and a
 * flag. The inline form collects name, title and content and hands them to addCommentSmallClicked
 * when the small send button is pressed.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.CommentsAdapterInteface;
import com.dravitro.ilank.a4sporttr.models.Comment;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final Comment[] comments;
    private final CommentsAdapterInteface delegate;

    public CommentsAdapter(Comment[] comments, CommentsAdapterInteface delegate) {
        // The delegate supplies the inflater's Context, so it must be non-null here even though
        // the listeners check it for null.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.comments = comments;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.comments_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        Comment comment = comments[pos];

        // Top-level comments (parentid 0) show their sequence number after a dot, so siduri 4
        // gives ".4". Replies show "<" instead.
        String numberLabelText = comment.parentid == 0 ? "." + comment.siduri : "<";
        holder.numberTextView.setText(numberLabelText);
        holder.titleTextView.setText(comment.title);
        holder.contentTextView.setText(comment.content);
        holder.nameTimeTextView.setText(comment.getForrmatedTimeName());

        // In the open state the row shows the body and the edit form. In halfOpen it shows the
        // body and possibly a reply button, and close leaves only the header. All three views are
        // set in every case, so a recycled holder keeps no visibility from its previous row.
        switch (comment.state) {
            case open:
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.replyBtn.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
                break;
            case halfOpen:
                holder.contentTextView.setVisibility(View.VISIBLE);
                int visibility = comment.parentid == 0 ? View.VISIBLE : View.GONE;//dont allow replys to replys
                holder.replyBtn.setVisibility(visibility);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case close:
                holder.contentTextView.setVisibility(View.GONE);
                holder.replyBtn.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return comments.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView numberTextView;
        TextView titleTextView;
        TextView contentTextView;
        TextView nameTimeTextView;
        EditText nameEditText;
        EditText titleEditText;
        EditText contentEditText;
        Button sendBtnSmall;
        ImageButton replyBtn;
        RelativeLayout editLayout;
        RelativeLayout topRelative;

        public ViewHolder(View itemView) {
            super(itemView);

            numberTextView = itemView.findViewById(R.id.numberTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            nameTimeTextView = itemView.findViewById(R.id.nameTimeTextView);
            nameEditText = itemView.findViewById(R.id.nameEditText);
            titleEditText = itemView.findViewById(R.id.titleEditText);
            contentEditText = itemView.findViewById(R.id.contentEditText);
            sendBtnSmall = itemView.findViewById(R.id.sendBtnSmall);
            replyBtn = itemView.findViewById(R.id.replyBtn);
            editLayout = itemView.findViewById(R.id.editLayout);
            topRelative = itemView.findViewById(R.id.topRelative);

            // Name and title must each have at least two characters, or the tap is ignored without
            // feedback. Content may be empty. For example, name "Al" with title "Hi" passes, while
            // name "A" does not.
            sendBtnSmall.setOnClickListener((view) -> {
                String name = nameEditText.getText().toString();
                String title = titleEditText.getText().toString();
                String content = contentEditText.getText().toString();
                if(name.length() < 2 || title.length() < 2) {
                    return;
                }
                if(delegate != null) {
                    delegate.addCommentSmallClicked(getAdapterPosition(), title, name, content);
                }
            });


            // Keeps the content field to at most five displayed lines.
            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {

                    // When the wrapped text goes past five lines, the last character of the whole
                    // text is removed. That deletion fires afterTextChanged again, so the check
                    // repeats until the text fits. For example, pressing Enter at the end of line
                    // five adds a newline, the count becomes 6, and the newline is dropped.
                    if(contentEditText.getLayout().getLineCount() > 5) {
                        contentEditText.getText().delete(contentEditText.getText().length() - 1, contentEditText.getText().length());
                    }
                }
            });

            // The reply button reports true and the header row reports false, so the delegate can
            // tell a reply request from a tap on the header.
            replyBtn.setOnClickListener((v) -> {
                if(delegate != null) {
                    delegate.commentClicked(getAdapterPosition(), true);
                }
            });

            topRelative.setOnClickListener((v) -> {
                if(delegate != null) {
                    delegate.commentClicked(getAdapterPosition(), false);
                }
            });
        }
    }
}
