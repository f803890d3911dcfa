package com.selvimex.pdi.fragment;

import androidx.fragment.app.Fragment;

import com.selvimex.domain.inspection.InspectionForm;

import java.util.ArrayList;

/**
 * The forms-download screen; mPdiList holds the records listed on it.
 */
public class DownloadFragment extends Fragment {

	public static ArrayList<InspectionForm[]> mPdiList = new ArrayList<InspectionForm[]>();
}
