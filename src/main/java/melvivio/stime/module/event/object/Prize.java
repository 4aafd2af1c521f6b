/*
 * Describes a prize draw: a lot type, a declared item count and the PrizeItem list built from a
 * map, plus a text rendering through string resources.
 */
package melvivio.stime.module.event.object;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.R;
import melvivio.stime.module.util.Debug;

public class Prize
{
	public static final String LOT_RANK = "rank";
	public static final String LOT_RANDOM = "random";

	private String lotType;
	private int itemCount;
	private ArrayList<PrizeItem> items;

	@SuppressWarnings("unchecked")
	public Prize(HashMap<String, Object> prizesMap, String type)
	{
		items = new ArrayList<PrizeItem>();

		lotType = type;

		// A missing or non-numeric "count" is only logged, leaving itemCount at 0.
		try
		{
			itemCount = Integer.parseInt((String)prizesMap.get("count"));
		}
		catch(Exception ex)
		{
			Debug.err(ex);
		}

		ArrayList<HashMap<String, String>> itemMap = (ArrayList<HashMap<String, String>>)prizesMap.get("items");

		for(HashMap<String, String> item : itemMap)
		{
			// An item that fails to build, such as a random-type value that is not an integer, is
			// logged and skipped, so items can be shorter than itemCount.
			try
			{
				items.add(new PrizeItem(item, lotType));
			}
			catch(Exception ex)
			{
				Debug.err(ex);
			}
		}
	}

	public String getLotType()
	{
		return lotType;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	public ArrayList<PrizeItem> getItems()
	{
		return items;
	}

	public String toString(Context context)
	{
		if(lotType == null)
			return "";

		StringBuilder builder = new StringBuilder();

		// Any type other than LOT_RANK, not just LOT_RANDOM, takes the random branch: a header
		// line, then name and number of people per item.
		if(lotType.equals(Prize.LOT_RANK))
		{
			for(PrizeItem item : items)
			{
				builder.append(context.getString(R.string.prize_item_rank, item.getRank(), item.getName()));
				builder.append("\n");
			}
		}
		else
		{
			builder.append(context.getString(R.string.lot_type_random));
			builder.append("\n");

			for(PrizeItem item : items)
			{
				builder.append(context.getString(R.string.prize_item_random, item.getName(), item.getNumOfPeople()));
				builder.append("\n");
			}
		}

		return builder.toString();
	}
}
