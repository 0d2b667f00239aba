/*
 * Lists PeripheralButton pairs for EditPeripheralActivity and passes row actions back to it by
 * position. Each row shows peripheral-button with an icon chosen from the peripheral name. Tapping
 * the delete button calls the activity's detetePeripheral, and tapping anywhere else on the row
 * calls selectPeripheral.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.mitera.amialcance.downloadhandler.R;

import java.util.ArrayList;

public class PeripheralAdapter extends BaseAdapter {

	private ArrayList<PeripheralButton> peripherals;
	private LayoutInflater inflater=null;
	private EditPeripheralActivity activity;

	public PeripheralAdapter( EditPeripheralActivity activity, ArrayList<PeripheralButton> peripherals) {

		this.activity=activity;
		this.peripherals = peripherals;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {

		return peripherals!=null?peripherals.size():-1;

	}

	public PeripheralButton getItem(int index) {

		return peripherals!=null? peripherals.get(index):null;

	}

	public long getItemId(int index) {

		return 0;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("tag","position getView: "+position);

		// Inflates a new row on every call rather than reusing convertView.
		convertView = inflater.inflate(R.layout.peripheral_row, null);
		String peripheral=peripherals.get(position).getPeripheral();

		TextView namePeripheral = (TextView) convertView.findViewById(R.id.textviewprofile1);
		namePeripheral.setText(peripheral+"-"+peripherals.get(position).getButton());
		ImageView image=(ImageView) convertView.findViewById(R.id.icon_per);
		// Names match case-insensitively, so Mouse and MOUSE both get the mouse icon; any other
		// name gets the screen icon.
		if (peripheral.equalsIgnoreCase("joystick")) {
			image.setImageResource(R.drawable.ic_joystick);
		}
		else if (peripheral.equalsIgnoreCase("keyboard")) {
			image.setImageResource(R.drawable.ic_keyboard);
		}
		else if (peripheral.equalsIgnoreCase("mouse")) {
			image.setImageResource(R.drawable.ic_mouse);
		}else {
			image.setImageResource(R.drawable.ic_screen);
		}
		ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.buttonperipheraldelete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// position is the index captured when this row was drawn, so the list must be
					// redrawn after a removal to keep row indexes in step.
					activity.detetePeripheral(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		convertView.setClickable(true);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.selectPeripheral(position);

			}
		});
		return convertView;
	}


	public ArrayList<PeripheralButton> getPeripherals() {
		return peripherals;
	}


	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards for the change to
	 * show.
	 */
	public void setPeripherals(ArrayList<PeripheralButton> peripherals) {
		this.peripherals = peripherals;
	}
}
