/*
 * Collects one contact's id, name, company, job and lists of phone numbers, emails, addresses and
 * websites. The constructor sets only the id and name; the other fields are filled by later add
 * and set calls in any order. toJson turns the collected data into a JSON object and toString into
 * a one-line text dump. Phone numbers are kept as PhoneNumber pairs of type and number.
 */
package com.pelledor.geshang.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelledor.geshang.net.AppLog;

public class ContactInfo {

    private int contactId;
    private String name;

    private String company;
    private String job;
    /**
     * The lists keep entries in the order they were added and accept duplicates; only toJson's
     * numbers object merges repeated numbers.
     */
    private List<PhoneNumber> numbers;
    private List<String> emails;
    private List<String> addresses;
    private List<String> websites;

    /**
     * All four lists start empty so the add methods and both renderers can iterate without null
     * checks; company and job stay null until their setters run.
     */
    public ContactInfo(int id, String name) {
        this.contactId = id;
        this.name = name;

        numbers = new ArrayList<PhoneNumber>();
        emails = new ArrayList<String>();
        addresses = new ArrayList<String>();
        websites = new ArrayList<String>();
    }

    public int getContactId() {
        return contactId;
    }

    public void addAddress(String content) {
        addresses.add(content);
    }

    public void addNumber(String type, String content) {
        numbers.add(new PhoneNumber(type, content));
    }

    /**
     * Each nested value is an anonymous JSONObject or JSONArray subclass whose instance
     * initializer fills it from the matching list when it is built. If any put throws
     * JSONException, the error is logged and null is returned, so callers must handle a null
     * result.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject()
            .put("contact_id", contactId)
            .put("name", name)
            .put("numbers", new JSONObject() {
                {
                    for (PhoneNumber number : numbers) {
                        // The number is the key and its type the value, so a number added twice
                        // keeps only the last type: adding ("home","123") then ("work","123")
                        // gives {"123":"work"}.
                        put(number.number, number.type);
                    }
                }
            })
            .put("emails", new JSONArray() {
                {
                    for (String str : emails) {
                        put(str);
                    }
                }
            })
            .put("addresses", new JSONArray() {
                {
                    for (String str : addresses) {
                        put(str);
                    }
                }
            })
            .put("websites", new JSONArray() {
                {
                    for (String str : websites) {
                        put(str);
                    }
                }
            })
            .put("company", company)
            .put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError("JsonObject construction failed");
        }
        return jsonObject;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void addWebsite(String website) {
        websites.add(website);
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    /**
     * Fields are separated by three spaces, and each list entry is followed by a full-width
     * semicolon; a number with type "mobile" and number "555" appears as "numbers=mobile@555；". An
     * unset company or job prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=");
        sb.append(contactId);
        sb.append("   ");
        sb.append("name=");
        sb.append(name);
        sb.append("   ");
        sb.append("numbers=");
        for (PhoneNumber number : numbers) {
            sb.append(number.type);
            sb.append("@");
            sb.append(number.number);
            sb.append("；");
        }
        sb.append("   ");
        sb.append("emails=");
        for (String str : emails) {
            sb.append(str);
            sb.append("；");
        }
        sb.append("   ");
        sb.append("addresses=");
        for (String str : addresses) {
            sb.append(str);
            sb.append("；");
        }
        sb.append("   ");
        sb.append("websites=");
        for (String str : websites) {
            sb.append(str);
            sb.append("；");
        }
        sb.append("   ");
        sb.append("company=");
        sb.append(company);
        sb.append("   ");
        sb.append("job=");
        sb.append(job);
        sb.append("   ");
        return sb.toString();
    }


    /**
     * Public mutable pair of type and number; toJson and toString read the fields directly.
     */
    public static class PhoneNumber {

        public String type;
        public String number;

        public PhoneNumber(String type, String number) {
            this.type = type;
            this.number = number;
        }
    }
}
