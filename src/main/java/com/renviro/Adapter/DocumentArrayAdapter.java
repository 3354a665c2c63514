/*
 * Shows document names in a list, one newly inflated row per item, with each name's file extension
 * removed.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.DatabaseModel.DocumentsModel;
import com.renviro.R;

import java.util.ArrayList;

public class DocumentArrayAdapter extends ArrayAdapter<DocumentsModel> {

    private Context context;
    private ArrayList<DocumentsModel> documentsList;

    public DocumentArrayAdapter(Context context, int textViewResourceId, ArrayList<DocumentsModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.documentsList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.listitem_filters, parent, false);
        DocumentsModel documentsModel = documentsList.get(position);
        TextView fileNameView = (TextView) rowView.findViewById(R.id.list_filters);
        String fileName = documentsModel.getName();
        // Everything from the last dot on is cut, e.g. "report.v2.pdf" shows as "report.v2" and
        // ".env" becomes empty; a name with no dot, or null, is shown unchanged.
        if (fileName != null && fileName.indexOf(".") > -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        fileNameView.setText(fileName);
        return rowView;
    }
}
