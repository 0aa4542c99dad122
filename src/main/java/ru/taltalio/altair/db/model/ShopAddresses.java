/*
 * Parses a JSON array of address objects into ShopAddress entries, then flattens them into the
 * lists callers need: every phone number, coordinate pairs and address lines. parse appends to the
 * existing list, so calling it twice on one object keeps the entries from both calls.
 */
package ru.taltalio.altair.db.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddresses {

    public ArrayList<ShopAddress> addresses = new ArrayList<ShopAddress>();

    public static ShopAddresses createModel(String address)
    {
        ShopAddresses shopAddresses = new ShopAddresses();
        shopAddresses.parse(address);
        return shopAddresses;
    }

    public void parse(String address)
    {
        // A JSONException, such as a missing addressId or address, is only printed: entries parsed
        // before the failing one stay in addresses, and the failing one and all after it are
        // dropped; text that is not a JSON array yields no entries.
        try {
            JSONArray arrayAddresses = new JSONArray(address);
            for (int i = 0; i < arrayAddresses.length(); i++)
            {
                ShopAddress shopAddress = new ShopAddress();
                JSONObject obj = (JSONObject)arrayAddresses.get(i);
                shopAddress.addressId = obj.getInt("addressId");
                shopAddress.address = obj.getString("address");
                // isNull is true both for an absent key and for an explicit JSON null, so phones,
                // lat and lon are all optional, and lat and lon then stay null.
                if(!obj.isNull("phones"))
                {
                    JSONArray arrayPhones = obj.getJSONArray("phones");
                    for(int j = 0; j < arrayPhones.length(); j++)
                    {
                        shopAddress.phones.add(arrayPhones.getString(j));
                    }
                }
                if(!obj.isNull("lat"))
                {
                    shopAddress.lat = obj.getString("lat");
                }
                if(!obj.isNull("lon"))
                {
                    shopAddress.lon = obj.getString("lon");
                }
                addresses.add(shopAddress);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getNumbers()
    {
        ArrayList<String> numbers = new ArrayList<String>();
        for(int i = 0; i < addresses.size(); i++)
        {
            if(addresses.get(i).phones != null)
                numbers.addAll(addresses.get(i).phones);
        }
        return numbers;
    }

    /**
     * Returns a flat list of alternating lat and lon strings, skipping any address that lacks
     * either; e.g. two addresses where the second has no lon give [lat1, lon1].
     */
    public ArrayList<String> getMapCoords()
    {

        ArrayList<String> result = new ArrayList<String>();
        for(int i = 0; i < addresses.size(); i++)
        {
            if(addresses.get(i).lat != null && addresses.get(i).lon != null)
            {
                result.add(addresses.get(i).lat);
                result.add(addresses.get(i).lon);
            }
        }
        return result;
    }

    public ArrayList<String> getAddressesString()
    {
        ArrayList<String> result = new ArrayList<String>();
        for(int i = 0; i < addresses.size(); i++)
        {
            result.add(addresses.get(i).address);
        }
        return result;
    }
}
