/*
 * Lists the records held in MainActivity's shared store. The forms list is filled in the same
 * order as the adapter's rows, so a clicked position maps to its record. A receiver, registered
 * only between onStart and onStop, reloads the list on the three sync-complete actions. The chosen
 * record is kept statically for other code to read, and getSyncedForm reads the database through a
 * fresh PdiDataSource of its own.
 */
package com.selvimex.pdi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.database.PdiDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The inspection forms kept on the device, one row each (code, status, synced or not); a row opens
 * the form. The list is read again when a sync completes.
 */
public class PdiListFragment extends Fragment {

	/**
	 * Set by every constructor, so it is the fragment created last, not necessarily the one on
	 * screen.
	 */
	private static PdiListFragment instance;
	private static InspectionForm[] selectedItem;

	private ListView listView;
	private final List<InspectionForm[]> forms = new ArrayList<InspectionForm[]>();

	private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadForms();
		}
	};

	public PdiListFragment() {
		instance = this;
	}

	/** The list shown last, or a new one. */
	public static synchronized PdiListFragment getInstance() {
		// A fragment made here is not attached to any activity.
		if (instance == null) {
			instance = new PdiListFragment();
		}
		return instance;
	}

	public static InspectionForm[] getSelectedItem() {
		return selectedItem;
	}

	/** Whether the stored record with this id is marked synced; false when it is not stored. */
	public static boolean getSyncedForm(String id, Context context) {
		// A fresh PdiDataSource on the same database file, so this works even when MainActivity's
		// store is not open; the scan is linear. For example, id "42" matches a record whose first
		// item's id prints as "42".
		ArrayList<InspectionForm[]> stored = new PdiDataSource(context).getForms(context);
		for (InspectionForm[] form : stored) {
			if (form[0] != null && form[0].getId() != null && id.equals(form[0].getId().toString())) {
				return form[0].isSyncStatus();
			}
		}
		return false;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up because loadForms fills forms and rows together.
				selectedItem = forms.get(position);
				gotoDetails(selectedItem, "");
			}
		});
		loadForms();
		return listView;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.selvimex.pdi.sync_complete_intent");
		filter.addAction("com.selvimex.pdi.inbox_sync_complete_intent");
		filter.addAction("com.selvimex.pdi.search_sync_complete_intent");
		// MainActivity registers receivers not exported on Android 13 and later, so these actions
		// must come from this app.
		requireActivity().registerReceiver(syncReceiver, filter);
		// Reloading here picks up changes made while stopped, when no receiver was registered.
		loadForms();
	}

	@Override
	public void onStop() {
		requireActivity().unregisterReceiver(syncReceiver);
		super.onStop();
	}

	private void loadForms() {
		// The receiver or onStart can run before onCreateView has made the list.
		if (listView == null) {
			return;
		}
		forms.clear();
		List<String> rows = new ArrayList<String>();
		// Null while the store is not open, which leaves the list empty.
		ArrayList<InspectionForm[]> stored = MainActivity.getMainActivityInstance().getForms();
		if (stored != null) {
			for (InspectionForm[] form : stored) {
				forms.add(form);
				// For example, code "A1", status "Open", not synced gives "A1 | Open *".
				rows.add(form[0].getInspectionCode() + " | " + form[0].getInspectionStatus() + (form[0].isSyncStatus() ? "" : " *"));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
	}

	/** Opens the form of the record. */
	public void gotoDetails(InspectionForm[] item, String tab) {
		selectedItem = item;
		ExpandableListFragment fragment = new ExpandableListFragment();
		fragment.setForm(item);
		// Goes through MainActivity.getInstance, not this fragment's host; the back stack entry
		// lets Back return to the list.
		MainActivity.getInstance().getSupportFragmentManager().beginTransaction().replace(com.selvimex.pdi.R.id.pdi_container, fragment)
				.addToBackStack(null).commit();
	}
}
