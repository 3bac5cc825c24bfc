/*
 * Fills each list row with one DetailsClass item's name, value and percent. Recycled row views
 * reuse a holder kept in the view's tag.
 */
package com.example.mw

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class DetailAdapter(context: Context, val dl:List<DetailsClass>) : ArrayAdapter<DetailsClass>(context,0,dl){



    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.detail_layout, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        // If no item exists at this position, the row is returned unchanged and keeps whatever
        // text it already has.
        val item = getItem(position) ?: return view

        holder.tvName?.text = item.name
        holder.tvValue?.text = item.value.toString()
        // Shows one decimal and a percent sign, so 12.34 shows as 12.3%.
        holder.tvPercent?.text = String.format("%.1f%%",item.percent)

        return view
    }

    //optimization
    private class ViewHolder(view: View) {
        val tvName: TextView? = view.findViewById(R.id.tvDetailName)
        val tvValue: TextView? = view.findViewById(R.id.tvDetailValue)
        val tvPercent: TextView? = view.findViewById(R.id.tvDetailPercent)

    }

}
