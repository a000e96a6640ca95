/*
 * Keeps a bottom sheet dialog, two number and text pairs and an activity, all fixed when built,
 * and on every click hands them to TicketViewHelper.Companion.onDocumentClick.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Forwards a click in the bottom sheet, together with its captured values, to the helper.
 */
public final class BottomSheetClickListener implements View.OnClickListener {
    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    public final int firstValue;
    public final String firstText;
    public final int secondValue;
    public final String secondText;
    public final AppCompatActivity callback;

    public BottomSheetClickListener(
            com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet,
            int firstValue,
            String firstText,
            int secondValue,
            String secondText,
            AppCompatActivity callback) {
      this.bottomSheet = bottomSheet;
      this.firstValue = firstValue;
      this.firstText = firstText;
      this.secondValue = secondValue;
      this.secondText = secondText;
      this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
      // Values pass in field order with the tapped view last; since they are captured when the
      // listener is built, each listener instance carries its own pairs of values to the helper.
      TicketViewHelper.Companion.onDocumentClick(this.bottomSheet,
              this.firstValue,
              this.firstText,
              this.secondValue,
              this.secondText,
              this.callback,
              view);
    }
  }
