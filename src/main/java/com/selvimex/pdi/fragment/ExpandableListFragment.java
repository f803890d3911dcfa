/*
 * Takes the record through setForm before it is shown and keeps it across recreation as JSON in
 * the saved state. Each view build lays out one FormFragment per section of every section group,
 * and each one writes its widgets straight into its own layout without being added as a fragment.
 * Save passes the same array to MainActivity.saveForm, which marks it not synced and then stores
 * or posts it.
 */
package com.selvimex.pdi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;

/**
 * The form of one inspection record, section after section, with Save. isEdited tells that the user changed
 * a value; isNewInspect that the record is new, so no validation shows before the user types.
 */
public class ExpandableListFragment extends Fragment {

	public static boolean isEdited = false;
	public static boolean isNewInspect = false;

	private InspectionForm[] item;

	public void setForm(InspectionForm[] item) {
		this.item = item;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The record from setForm wins; the saved copy is read only when none was handed in, as
		// after the system recreates the fragment.
		if (item == null && savedInstanceState != null) {
			item = new Gson().fromJson(savedInstanceState.getString("FORM"), InspectionForm[].class);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written as JSON so onCreate can rebuild the record after recreation.
		outState.putString("FORM", new Gson().toJson(item));
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.menu_pdi_form, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_save) {
			((MainActivity) requireActivity()).saveForm(item);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(page);
		isEdited = false;
		// A non-null item must hold at least one element here; an item whose first element has no
		// id counts as new.
		isNewInspect = item != null && item[0].getId() == null;
		// A missing link anywhere in this chain gives a null form and an empty page.
		Form form = item != null && item[0].getFormInstance() != null && item[0].getFormInstance().getFormDefinition() != null
				? item[0].getFormInstance().getFormDefinition().getForm() : null;
		if (form != null && form.getSectionGroups() != null) {
			for (int i = 0; i < form.getSectionGroups().size(); i++) {
				SectionGroup group = form.getSectionGroups().get(i);
				for (int j = 0; group.getSections() != null && j < group.getSections().size(); j++) {
					Section section = group.getSections().get(j);
					LinearLayout sectionLayout = new LinearLayout(getActivity());
					sectionLayout.setOrientation(LinearLayout.VERTICAL);
					page.addView(sectionLayout);
					FormFragment formFragment = new FormFragment();
					// The same layout serves as main and field-group layout, with no progress
					// dialog; i and j are the group and section indexes. loadForm is called
					// directly, so no catalogs are fetched here.
					formFragment.init(getActivity(), section.getFields(), form, sectionLayout, sectionLayout, item[0].getInspectionStatus(), null,
							i, j, 0);
					formFragment.loadForm();
				}
			}
		}
		return scrollView;
	}
}
