/*
 * Shows each search row as a card with title, document type, visit count and update date, and
 * opens the row's knowledge item when the card is tapped. Each row is an Attributes array whose
 * entries are matched by name. onBindViewHolder fills the card and captures the row's master_Id
 * for the click handler, which hands it to SBNavUtils through a bundle shared by all rows.
 */
package com.selvimex.categoryinformation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.categoryinformation.R;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.home.Attributes;

import java.util.List;

public class NewUpdatePublicationListAdapter extends RecyclerView.Adapter<NewUpdatePublicationListAdapter.MyViewHoleder> {
    AppCompatActivity activity;
    List<Attributes[]> searchList;
    /**
     * One bundle is reused by every row; each click overwrites masterEntityId before navigating.
     */
    Bundle bundle;
    public class MyViewHoleder extends RecyclerView.ViewHolder {
        TextView txt_tittlevalue, txt_valuedocumenttype, txt_visitsvalue,txt_updateddatevalue;
        LinearLayout mainLayout;
        public MyViewHoleder(@NonNull View itemView) {
            super(itemView);
            txt_tittlevalue = itemView.findViewById(R.id.txt_tittlevalue);
            txt_valuedocumenttype = itemView.findViewById(R.id.txt_valuedocumenttype);
            txt_visitsvalue = itemView.findViewById(R.id.txt_visitsvalue);
            txt_updateddatevalue = itemView.findViewById(R.id.txt_updateddatevalue);
            mainLayout=itemView.findViewById(R.id.ll_mainLayout);

        }
    }
    public NewUpdatePublicationListAdapter( AppCompatActivity activity ,List<Attributes[]> searchList) {
        this.activity=activity;
        this.searchList = searchList;
        bundle=new Bundle();
    }

    @NonNull
    @Override
    public MyViewHoleder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newupdatepublicatons, parent, false);
        return new MyViewHoleder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHoleder holeder, int position) {
        // Stays empty when the row has no master_Id, and that empty id is what a click then passes
        // on.
        String masterId="";
        // Fields are cleared first because holders are recycled and a row may lack some
        // attributes. Names not listed in the switch are ignored.
        holeder.txt_tittlevalue.setText("");
        holeder.txt_valuedocumenttype.setText("");
        holeder.txt_visitsvalue.setText("");
        holeder.txt_updateddatevalue.setText("");
        if (searchList != null && searchList.size() > 0) {
            Attributes[] attributes = searchList.get(position);
            for (int j = 0; j < attributes.length; j++) {
                switch (attributes[j].getName()) {
                    case "typeNames":
                        holeder.txt_valuedocumenttype.setText(attributes[j].getValue());
                        break;
                    case "visits":
                        holeder.txt_visitsvalue.setText(attributes[j].getValue());
                        break;
                    case "title":
                        holeder.txt_tittlevalue.setText(attributes[j].getValue());
                        break;
                    case "master_UpdatedDate":
                        holeder.txt_updateddatevalue.setText(attributes[j].getValue());
                        break;
                    case "master_Id":
                        masterId=attributes[j].getValue();
                        break;
                }
            }
        }
        final String finalMasterId = masterId;
        holeder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the id captured at bind time, so a recycled holder's click always opens the
                // row it was last bound to.
                bundle.putString("masterEntityId", finalMasterId);
                SBNavUtils sbNavUtils=new SBNavUtils();
                sbNavUtils.retriveKnowledgeItem(activity,bundle);
            }
        });
    }
    @Override
    public int getItemCount() {
        return searchList.size();
    }
}
