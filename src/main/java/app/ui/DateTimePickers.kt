/*
 * Each setup method gives the button a click listener. The listener opens a platform picker that
 * starts at the current date or time, and writes the chosen value into the button's text. The text
 * is the only place the value is kept, so callers read it back from the button. A null button is
 * left without a listener.
 */
package app.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import com.google.android.material.button.MaterialButton
import java.util.Calendar
import java.util.Locale

/**
 * Buttons that open a date or time picker and show the picked value ("dd.MM.yyyy" / "HH:mm").
 */
class DateTimePickers {
    fun setupDatePicker(button: MaterialButton?) {
        button?.setOnClickListener { view ->
            val now = Calendar.getInstance()
            // Calendar months count from 0, so month + 1 is printed; month index 0 shows as "01".
            DatePickerDialog(view.context, { _, year, month, day ->
                button.text = String.format(Locale.GERMANY, "%02d.%02d.%04d", day, month + 1, year)
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    fun setupTimePicker(button: MaterialButton?) {
        button?.setOnClickListener { view ->
            val now = Calendar.getInstance()
            // The final true selects the 24-hour picker, which matches the HH:mm text.
            TimePickerDialog(view.context, { _, hour, minute ->
                button.text = String.format(Locale.GERMANY, "%02d:%02d", hour, minute)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
        }
    }
}
