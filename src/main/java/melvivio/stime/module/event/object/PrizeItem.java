/*
 * One prize parsed from a map: the "value" entry is kept as a rank string for LOT_RANK and
 * otherwise parsed into numOfPeople, throwing on non-numeric input.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class PrizeItem
{
	private String name;
	private String rank;
	private int numOfPeople;

	public PrizeItem(HashMap<String, String> itemMap, String lotType) throws Exception
	{
		name = itemMap.get("name");

		if(lotType.equals(Prize.LOT_RANK))
			rank = itemMap.get("value");
		else
			numOfPeople = Integer.parseInt(itemMap.get("value"));

	}

	public String getName()
	{
		return name;
	}

	public String getRank()
	{
		return rank;
	}

	public int getNumOfPeople()
	{
		return numOfPeople;
	}
}
