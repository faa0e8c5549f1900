/*
 * Binds a list of style keys to grid cells. Each cell's picture and name come from two resource
 * arrays read by the same position, so the key list and both arrays must line up in order and
 * length. checkedPos is the only selection state: the constructor sets it, a tap moves it, and
 * getSelectedStyle reads it.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.fakecall.R;

import java.util.List;

/**
 * The grid of call-screen styles. One cell is selected at a time; a tap moves the selection.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.ViewHolder> {

    private Context context;
    private List<String> styles;
    private String[] styleNames;
    private TypedArray stylePictures;
    /**
     * A negative value means no cell is selected; the constructor stores whatever it is given.
     */
    private int checkedPos;

    public StyleAdapter(Context context, List<String> styles, int checkedPos) {
        this.context = context;
        this.styles = styles;
        // The names and pictures follow the order of ChooseStyleActivity.initStyleList.
        this.styleNames = context.getResources().getStringArray(R.array.style_names);
        this.stylePictures = context.getResources().obtainTypedArray(R.array.style_pictures);
        this.checkedPos = checkedPos;
    }

    /**
     * The key of the selected cell, or the default style when none is selected.
     */
    public String getSelectedStyle() {
        // Example: with checkedPos -1, STYLE_DEFAULT comes back even though no cell is selected.
        if (checkedPos < 0) {
            return ChooseStyleActivity.STYLE_DEFAULT;
        }
        return styles.get(checkedPos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_style, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getResourceId returns the fallback 0 when an entry is not a resource, and
        // setImageResource(0) then shows no image.
        holder.imgStyle.setImageResource(stylePictures.getResourceId(position, 0));
        holder.tvStyleName.setText(styleNames[position]);
        // Set on every bind, because a recycled view may still be marked selected from another
        // position.
        holder.itemView.setSelected(position == checkedPos);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgStyle;
        TextView tvStyleName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgStyle = itemView.findViewById(R.id.imgStyle);
            tvStyleName = itemView.findViewById(R.id.tvStyleName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION appears while the list is being laid out again; a tap then does
                    // nothing.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int oldPos = checkedPos;
                    checkedPos = position;
                    // Only the two affected cells are rebound. Example: moving from 2 to 5 rebinds
                    // 2 and 5, while a first tap from -1 rebinds only the tapped cell.
                    if (oldPos >= 0) {
                        notifyItemChanged(oldPos);
                    }
                    notifyItemChanged(position);
                }
            });
        }
    }
}
