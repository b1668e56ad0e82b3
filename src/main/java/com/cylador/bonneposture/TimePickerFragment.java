package com.cylador.bonneposture;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker for Parametres. The id given to newInstance comes back with the chosen time, so the
 * host knows which of INT1..INT5 to store.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface TimePickerDialogListener {
		void onTimeSet(int id, TimePicker view, int hourOfDay, int minute);
	}

	public static TimePickerFragment newInstance(int id) {
		TimePickerFragment fragment = new TimePickerFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The picker opens on the current time.
		Calendar c = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		((TimePickerDialogListener) getActivity()).onTimeSet(getArguments().getInt("id"), view, hourOfDay, minute);
	}
}
