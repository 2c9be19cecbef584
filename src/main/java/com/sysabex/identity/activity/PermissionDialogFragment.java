/*
 * Shows a non-cancelable list dialog whose rows are the strings passed in the "items" argument,
 * and forwards a row tap to the listener at the same index in the array given by setListeners. The
 * dialog dismisses itself first, then calls that listener if one is set, and its list view gets
 * the theme's list divider.
 */
package com.sysabex.identity.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.sysabex.identity.R;

public class PermissionDialogFragment extends DialogFragment {

  private String[] mItems;
  private DialogInterface.OnClickListener[] mListeners;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.permission_title);
    builder.setCancelable(false);

    if (getArguments() != null) {
      mItems = getArguments().getStringArray("items");
    }

    // Tapping row 2 calls mListeners[2]; a null array or a null slot means the tap only dismisses
    // the dialog.
    builder.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_permission, android.R.id.text1, mItems), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        PermissionDialogFragment.this.dismiss();
        if (mListeners != null) {
          DialogInterface.OnClickListener listener = mListeners[which];
          if (listener != null) {
            listener.onClick(dialog, which);
          }
        }
      }
    });
    AlertDialog alertDialog =  builder.create();

    // listDivider is read from the current theme, and the TypedArray is recycled once the drawable
    // has been taken.
    TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
    Drawable divider = typedArray.getDrawable(0);
    typedArray.recycle();

    alertDialog.getListView().setDivider(divider);

    return alertDialog;
  }

  public void setListeners(DialogInterface.OnClickListener[] listeners) {
    mListeners = listeners;
  }
}
