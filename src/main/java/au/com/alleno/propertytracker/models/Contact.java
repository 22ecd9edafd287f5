/*
 * Holds one contact record from JSON, ordered by its "PostCode Suburb" string and identified by
 * ContactEID.
 */
package au.com.alleno.propertytracker.models;

import org.json.JSONObject;

public class Contact extends PTModel implements Comparable<Contact>
{
    /**
     * Read once in the constructor, so later put calls that change ContactEID do not affect equals
     * or hashCode.
     */
    String ContactEID = "";

    public Contact(JSONObject obj)
    {
        super(obj);
        ContactEID = get("ContactEID");
    }

    public String getGrouping()
    {
        return get("PostCode") + " " + get("Suburb");
    }

    public String getSortBy()
    {
        return getGrouping();
    }

    @Override
    public int compareTo(Contact c2)
    {
        // Plain String ordering, so "2000 Sydney" sorts before "3000 Melbourne", and contacts
        // sharing postcode and suburb compare as 0.
        return this.getSortBy().compareTo(c2.getSortBy());
    }

    @Override
    public boolean equals(Object o)
    {
        boolean sameSame = false;

        if (o != null && o instanceof Contact) sameSame = this.ContactEID.equals(((Contact) o).ContactEID);
        return sameSame;
    }

    @Override
    public int hashCode()
    {
        return ContactEID.hashCode();
    }

    public String getContactImageUrl(String SessionId)
    {
        return getImageUrl(SessionId, get("PhotoDocumentEID"));
    }

    @Override
    public String toString()
    {
        return "Contact{" +
                "ContactEID='" + ContactEID + '\'' +
                "}" + "object=" + object + "}";
    }

}
