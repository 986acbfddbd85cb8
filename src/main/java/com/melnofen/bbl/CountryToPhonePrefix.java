/*
 * Holds a fixed table of country names, international dialling prefixes and an expected phone
 * digit count, and exposes it as one shared list. Each CountryToPhonePrefix instance is an
 * immutable triple set by its constructor and read back through three getters. The static getAll
 * builds the 245-entry table once, under the class lock, and every later call hands back that same
 * ArrayList. getList is an instance shortcut to it, so any instance, however it was created, sees
 * the same table. No lookup by name or prefix is done here; callers scan the list themselves, so
 * list order and repeated prefixes matter to them.
 */
package com.melnofen.bbl;

import java.util.ArrayList;

/**
 * This class provides country to phone Prefix mapping
 * along with the expected number of phone digits for each country.
 */
public class CountryToPhonePrefix {

	/**
	 * Country label stored exactly as passed in. Several table entries keep a trailing space (for
	 * example "Andorra "), so a caller comparing with equals against a trimmed name will not match
	 * them.
	 */
	private final String countryName;
	/**
	 * Dialling prefix as a digit string with no plus sign, compared as text rather than as a
	 * number. The same prefix appears on more than one entry, e.g. "1" for both USA and Canada.
	 */
	private final String phoneNumberPrefix;
	/**
	 * Expected digit count for the country's phone numbers. In the built table only Singapore has
	 * 8; every other entry has 10.
	 */
	private final int phonedigits;
	/**
	 * Shared table, null until the first getAll call builds it. It is read and written only inside
	 * the synchronized getAll, and once set it keeps pointing at the same list.
	 */
	private static ArrayList<CountryToPhonePrefix> allList = null;
	
	/**
	 * Stores the three values without checks, so null names or prefixes and zero or negative digit
	 * counts are accepted and returned unchanged by the getters. Creating an instance does not add
	 * it to the shared table, which holds only the entries getAll creates.
	 */
	public CountryToPhonePrefix(String countryName, String prefix, int digits){
		this.countryName = countryName;
		this.phoneNumberPrefix = prefix;
		this.phonedigits = digits;		
	}
	
	
	/**
	 * Returns the prefix string as stored, e.g. "91" for India, with no leading plus.
	 */
	public String getPrefix(){
		return phoneNumberPrefix;
	}
	
	/**
	 * Returns the name as stored, including any trailing space, such as "Angola " rather than
	 * "Angola".
	 */
	public String getCountryName(){
		return countryName;
	}
	
	/**
	 * Returns the digit count given to the constructor; for the built table that is 8 for
	 * Singapore and 10 for the rest.
	 */
	public int getCountryPhoneDigits(){
		return phonedigits;
	}
	
	/**
	 * Gives instance access to the static table. Whatever the receiver's own fields are, the
	 * result is the list getAll returns, so new CountryToPhonePrefix("X","0",0).getList() still
	 * yields the full table.
	 */
	public ArrayList<CountryToPhonePrefix> getList(){
		return getAll();
	}
	
	// Builds the shared list lazily on first access
	static synchronized ArrayList<CountryToPhonePrefix> getAll(){
		// Null means the table has not been built yet. The method is synchronized on the class, so
		// only one thread runs this check at a time. Concurrent first callers wait, then receive
		// the one list built by whichever thread entered first.
		if(allList == null){
			// Entries go into a local list first and are published to allList only at the end. If
			// construction failed partway, allList would stay null and the next call would rebuild
			// from scratch instead of seeing a half-filled table.
			ArrayList<CountryToPhonePrefix> list = new ArrayList<CountryToPhonePrefix>();
			// Insertion order is the order callers see. India, Singapore, USA and UK come ahead of
			// the largely alphabetical remainder, so for prefix "1" a first-match scan returns
			// USA, not Canada.
			list.add(new CountryToPhonePrefix("India","91",10));
			// The only entry whose digit count is not 10.
			list.add(new CountryToPhonePrefix("Singapore","65",8));
			list.add(new CountryToPhonePrefix("USA","1",10));
			list.add(new CountryToPhonePrefix("UK","44",10));
			list.add(new CountryToPhonePrefix("Afghanistan","93",10));
			list.add(new CountryToPhonePrefix("Albania","355",10));
			list.add(new CountryToPhonePrefix("Algeria","213",10));
			// Prefixes here overlap as text: "1684" begins with "1", and USA with "1" sits earlier
			// in the list. A scan that tests, in order, whether a dialled number such as
			// 16845551234 starts with each prefix stops at USA; picking the longest matching
			// prefix would reach American Samoa instead.
			list.add(new CountryToPhonePrefix("American Samoa","1684", 10));
			// The trailing space inside the quotes is part of the stored name, as on many entries
			// below, such as "Angola " and "Brazil ".
			list.add(new CountryToPhonePrefix("Andorra ","376", 10));
			list.add(new CountryToPhonePrefix("Angola ","244", 10));
			list.add(new CountryToPhonePrefix("Anguilla ","1264", 10));
			// Australian External Territories and Norfolk Island further down also use "672", so a
			// prefix alone cannot tell these three apart.
			list.add(new CountryToPhonePrefix("Antarctica","672", 10));
			list.add(new CountryToPhonePrefix("Antigua","1268", 10));
			list.add(new CountryToPhonePrefix("Argentina","54", 10));
			list.add(new CountryToPhonePrefix("Armenia ","374", 10));
			list.add(new CountryToPhonePrefix("Aruba","297", 10));
			list.add(new CountryToPhonePrefix("Ascension","247", 10));
			list.add(new CountryToPhonePrefix("Australia ","61", 10));
			list.add(new CountryToPhonePrefix("Australian External Territories","672", 10));
			list.add(new CountryToPhonePrefix("Austria","43", 10));
			list.add(new CountryToPhonePrefix("Azerbaijan","994", 10));
			list.add(new CountryToPhonePrefix("Bahamas","1242", 10));
			list.add(new CountryToPhonePrefix("Bahrain","973", 10));
			list.add(new CountryToPhonePrefix("Bangladesh","880", 10));
			list.add(new CountryToPhonePrefix("Barbados","1246", 10));
			list.add(new CountryToPhonePrefix("Barbuda","1268", 10));
			list.add(new CountryToPhonePrefix("Belarus","375", 10));
			list.add(new CountryToPhonePrefix("Belgium","32", 10));
			list.add(new CountryToPhonePrefix("Belize","501", 10));
			list.add(new CountryToPhonePrefix("Benin","229", 10));
			list.add(new CountryToPhonePrefix("Bermuda","1441", 10));
			list.add(new CountryToPhonePrefix("Bhutan","975", 10));
			list.add(new CountryToPhonePrefix("Bolivia ","591", 10));
			list.add(new CountryToPhonePrefix("Bosnia & Herzegovina ","387", 10));
			list.add(new CountryToPhonePrefix("Botswana ","267", 10));
			list.add(new CountryToPhonePrefix("Brazil ","55", 10));
			list.add(new CountryToPhonePrefix("British Virgin Islands","1284", 10));
			list.add(new CountryToPhonePrefix("Brunei Darussalam","673", 10));
			list.add(new CountryToPhonePrefix("Bulgaria","359", 10));
			list.add(new CountryToPhonePrefix("Burkina Faso ","226", 10));
			list.add(new CountryToPhonePrefix("Burundi","257", 10));
			list.add(new CountryToPhonePrefix("Cambodia","855", 10));
			list.add(new CountryToPhonePrefix("Cameroon","237", 10));
			// Canada and USA share both prefix "1" and a digit count of 10, so the two entries
			// differ only in name.
			list.add(new CountryToPhonePrefix("Canada","1", 10));
			list.add(new CountryToPhonePrefix("Cape Verde Islands","238", 10));
			list.add(new CountryToPhonePrefix("Cayman Islands","1345", 10));
			list.add(new CountryToPhonePrefix("Central African Republic","236", 10));
			list.add(new CountryToPhonePrefix("Chad ","235", 10));
			list.add(new CountryToPhonePrefix("Chatham Island (New Zealand)","64", 10));
			list.add(new CountryToPhonePrefix("Chile ","56", 10));
			list.add(new CountryToPhonePrefix("China","86", 10));
			// Christmas Island and the Cocos-Keeling Islands entry on the next line both reuse
			// Australia's "61".
			list.add(new CountryToPhonePrefix("Christmas Island","61", 10));
			list.add(new CountryToPhonePrefix("Cocos-Keeling Islands","61", 10));
			list.add(new CountryToPhonePrefix("Colombia ","57", 10));
			list.add(new CountryToPhonePrefix("Comoros","269", 10));
			list.add(new CountryToPhonePrefix("Congo","242", 10));
			list.add(new CountryToPhonePrefix("Congo, Dem. Rep. of  (former Zaire) ","243", 10));
			list.add(new CountryToPhonePrefix("Cook Islands","682", 10));
			list.add(new CountryToPhonePrefix("Costa Rica","506", 10));
			list.add(new CountryToPhonePrefix("Côte d\'Ivoire (Ivory Coast)","225", 10));
			list.add(new CountryToPhonePrefix("Croatia","385", 10));
			list.add(new CountryToPhonePrefix("Cuba","53", 10));
			// Same prefix "5399" as the Guantanamo Bay entry later on, giving two names for one
			// prefix.
			list.add(new CountryToPhonePrefix("Cuba (Guantanamo Bay)","5399", 10));
			list.add(new CountryToPhonePrefix("Curaçao","5999", 10));
			list.add(new CountryToPhonePrefix("Cyprus","357", 10));
			list.add(new CountryToPhonePrefix("Czech Republic","420", 10));
			list.add(new CountryToPhonePrefix("Denmark","45", 10));
			list.add(new CountryToPhonePrefix("Diego Garcia","246", 10));
			list.add(new CountryToPhonePrefix("Djibouti","253", 10));
			list.add(new CountryToPhonePrefix("Dominica","1767", 10));
			list.add(new CountryToPhonePrefix("Dominican Republic ","1809", 10));
			list.add(new CountryToPhonePrefix("East Timor","670", 10));
			list.add(new CountryToPhonePrefix("Easter Island","56", 10));
			list.add(new CountryToPhonePrefix("Ecuador ","593", 10));
			list.add(new CountryToPhonePrefix("Egypt","20", 10));
			list.add(new CountryToPhonePrefix("El Salvador","503", 10));
			list.add(new CountryToPhonePrefix("Equatorial Guinea","240", 10));
			list.add(new CountryToPhonePrefix("Eritrea","291", 10));
			list.add(new CountryToPhonePrefix("Estonia","372", 10));
			list.add(new CountryToPhonePrefix("Ethiopia","251", 10));
			list.add(new CountryToPhonePrefix("Falkland Islands (Malvinas)","500", 10));
			list.add(new CountryToPhonePrefix("Faroe Islands","298", 10));
			list.add(new CountryToPhonePrefix("Fiji Islands","679", 10));
			list.add(new CountryToPhonePrefix("Finland","358", 10));
			list.add(new CountryToPhonePrefix("France","33", 10));
			list.add(new CountryToPhonePrefix("French Antilles","596", 10));
			list.add(new CountryToPhonePrefix("French Guiana","594", 10));
			list.add(new CountryToPhonePrefix("French Polynesia","689", 10));
			list.add(new CountryToPhonePrefix("Gabonese Republic","241", 10));
			list.add(new CountryToPhonePrefix("Gambia","220", 10));
			list.add(new CountryToPhonePrefix("Georgia","995", 10));
			list.add(new CountryToPhonePrefix("Germany","49", 10));
			list.add(new CountryToPhonePrefix("Ghana ","233", 10));
			list.add(new CountryToPhonePrefix("Gibraltar ","350", 10));
			list.add(new CountryToPhonePrefix("Greece ","30", 10));
			list.add(new CountryToPhonePrefix("Greenland ","299", 10));
			list.add(new CountryToPhonePrefix("Grenada","1473", 10));
			list.add(new CountryToPhonePrefix("Guadeloupe","590", 10));
			list.add(new CountryToPhonePrefix("Guam","1671", 10));
			list.add(new CountryToPhonePrefix("Guantanamo Bay","5399", 10));
			list.add(new CountryToPhonePrefix("Guatemala ","502", 10));
			list.add(new CountryToPhonePrefix("Guinea-Bissau ","245", 10));
			list.add(new CountryToPhonePrefix("Guinea","224", 10));
			list.add(new CountryToPhonePrefix("Guyana","592", 10));
			list.add(new CountryToPhonePrefix("Haiti ","509", 10));
			list.add(new CountryToPhonePrefix("Honduras","504", 10));
			list.add(new CountryToPhonePrefix("Hong Kong","852", 10));
			list.add(new CountryToPhonePrefix("Hungary ","36", 10));
			list.add(new CountryToPhonePrefix("Iceland","354", 10));
			list.add(new CountryToPhonePrefix("Indonesia","62", 10));
			list.add(new CountryToPhonePrefix("Iran","98", 10));
			list.add(new CountryToPhonePrefix("Iraq","964", 10));
			list.add(new CountryToPhonePrefix("Ireland","353", 10));
			list.add(new CountryToPhonePrefix("Israel ","972", 10));
			list.add(new CountryToPhonePrefix("Italy ","39", 10));
			list.add(new CountryToPhonePrefix("Jamaica ","1876", 10));
			list.add(new CountryToPhonePrefix("Japan ","81", 10));
			list.add(new CountryToPhonePrefix("Jordan","962", 10));
			// Kazakhstan and Russia both use "7"; Kazakhstan is inserted first, so it is the one a
			// first-match scan by prefix returns.
			list.add(new CountryToPhonePrefix("Kazakhstan","7", 10));
			list.add(new CountryToPhonePrefix("Kenya","254", 10));
			list.add(new CountryToPhonePrefix("Kiribati ","686", 10));
			list.add(new CountryToPhonePrefix("Korea (North)","850", 10));
			list.add(new CountryToPhonePrefix("Korea (South)","82", 10));
			list.add(new CountryToPhonePrefix("Kuwait ","965", 10));
			list.add(new CountryToPhonePrefix("Kyrgyz Republic","996", 10));
			list.add(new CountryToPhonePrefix("Laos","856", 10));
			list.add(new CountryToPhonePrefix("Latvia ","371", 10));
			list.add(new CountryToPhonePrefix("Lebanon","961", 10));
			list.add(new CountryToPhonePrefix("Lesotho","266", 10));
			list.add(new CountryToPhonePrefix("Liberia","231", 10));
			list.add(new CountryToPhonePrefix("Libya","218", 10));
			list.add(new CountryToPhonePrefix("Liechtenstein","423", 10));
			list.add(new CountryToPhonePrefix("Lithuania ","370", 10));
			list.add(new CountryToPhonePrefix("Luxembourg","352", 10));
			list.add(new CountryToPhonePrefix("Macao","853", 10));
			list.add(new CountryToPhonePrefix("Macedonia (Former Yugoslav Rep of.)","389", 10));
			list.add(new CountryToPhonePrefix("Madagascar","261", 10));
			list.add(new CountryToPhonePrefix("Malawi ","265", 10));
			list.add(new CountryToPhonePrefix("Malaysia","60", 10));
			list.add(new CountryToPhonePrefix("Maldives","960", 10));
			list.add(new CountryToPhonePrefix("Mali Republic","223", 10));
			list.add(new CountryToPhonePrefix("Malta","356", 10));
			list.add(new CountryToPhonePrefix("Marshall Islands","692", 10));
			list.add(new CountryToPhonePrefix("Martinique","596", 10));
			list.add(new CountryToPhonePrefix("Mauritania","222", 10));
			list.add(new CountryToPhonePrefix("Mauritius","230", 10));
			list.add(new CountryToPhonePrefix("Mayotte Island","269", 10));
			list.add(new CountryToPhonePrefix("Mexico","52", 10));
			list.add(new CountryToPhonePrefix("Micronesia, (Federal States of)","691", 10));
			list.add(new CountryToPhonePrefix("Midway Island","1808", 10));
			list.add(new CountryToPhonePrefix("Moldova ","373", 10));
			list.add(new CountryToPhonePrefix("Monaco","377", 10));
			list.add(new CountryToPhonePrefix("Mongolia ","976", 10));
			list.add(new CountryToPhonePrefix("Montenegro","382", 10));
			list.add(new CountryToPhonePrefix("Montserrat ","1664", 10));
			list.add(new CountryToPhonePrefix("Morocco","212", 10));
			list.add(new CountryToPhonePrefix("Mozambique","258", 10));
			list.add(new CountryToPhonePrefix("Myanmar","95", 10));
			list.add(new CountryToPhonePrefix("Namibia","264", 10));
			list.add(new CountryToPhonePrefix("Nauru","674", 10));
			list.add(new CountryToPhonePrefix("Nepal ","977", 10));
			list.add(new CountryToPhonePrefix("Netherlands","31", 10));
			list.add(new CountryToPhonePrefix("Netherlands Antilles","599", 10));
			list.add(new CountryToPhonePrefix("Nevis","1869", 10));
			list.add(new CountryToPhonePrefix("New Caledonia","687", 10));
			list.add(new CountryToPhonePrefix("New Zealand","64", 10));
			list.add(new CountryToPhonePrefix("Nicaragua","505", 10));
			list.add(new CountryToPhonePrefix("Niger","227", 10));
			list.add(new CountryToPhonePrefix("Nigeria","234", 10));
			list.add(new CountryToPhonePrefix("Niue","683", 10));
			list.add(new CountryToPhonePrefix("Norfolk Island","672", 10));
			list.add(new CountryToPhonePrefix("Northern Marianas Islands (Saipan, Rota, & Tinian)","1670", 10));
			list.add(new CountryToPhonePrefix("Norway ","47", 10));
			list.add(new CountryToPhonePrefix("Oman","968", 10));
			list.add(new CountryToPhonePrefix("Pakistan","92", 10));
			list.add(new CountryToPhonePrefix("Palau","680", 10));
			list.add(new CountryToPhonePrefix("Palestinian Settlements","970", 10));
			list.add(new CountryToPhonePrefix("Panama","507", 10));
			list.add(new CountryToPhonePrefix("Papua New Guinea","675", 10));
			list.add(new CountryToPhonePrefix("Paraguay","595", 10));
			list.add(new CountryToPhonePrefix("Peru","51", 10));
			list.add(new CountryToPhonePrefix("Philippines","63", 10));
			list.add(new CountryToPhonePrefix("Poland","48", 10));
			list.add(new CountryToPhonePrefix("Portugal","351", 10));
			list.add(new CountryToPhonePrefix("Puerto Rico","1787", 10));
			list.add(new CountryToPhonePrefix("Qatar","974", 10));
			list.add(new CountryToPhonePrefix("Réunion Island","262", 10));
			list.add(new CountryToPhonePrefix("Romania","40", 10));
			list.add(new CountryToPhonePrefix("Russia","7", 10));
			list.add(new CountryToPhonePrefix("Rwandese Republic","250", 10));
			list.add(new CountryToPhonePrefix("St. Helena","290", 10));
			list.add(new CountryToPhonePrefix("St. Kitts/Nevis","1869", 10));
			list.add(new CountryToPhonePrefix("St. Lucia","1758", 10));
			list.add(new CountryToPhonePrefix("St. Pierre & Miquelon","508", 10));
			list.add(new CountryToPhonePrefix("St. Vincent & Grenadines","1784", 10));
			list.add(new CountryToPhonePrefix("Samoa","685", 10));
			list.add(new CountryToPhonePrefix("San Marino","378", 10));
			list.add(new CountryToPhonePrefix("São Tomé and Principe","239", 10));
			list.add(new CountryToPhonePrefix("Saudi Arabia","966", 10));
			list.add(new CountryToPhonePrefix("Senegal ","221", 10));
			list.add(new CountryToPhonePrefix("Serbia","381", 10));
			list.add(new CountryToPhonePrefix("Seychelles Republic","248", 10));
			list.add(new CountryToPhonePrefix("Sierra Leone","232", 10));
			list.add(new CountryToPhonePrefix("Slovak Republic","421", 10));
			list.add(new CountryToPhonePrefix("Slovenia ","386", 10));
			list.add(new CountryToPhonePrefix("Solomon Islands","677", 10));
			list.add(new CountryToPhonePrefix("Somali Democratic Republic","252", 10));
			list.add(new CountryToPhonePrefix("South Africa","27", 10));
			list.add(new CountryToPhonePrefix("Spain","34", 10));
			list.add(new CountryToPhonePrefix("Sri Lanka","94", 10));
			list.add(new CountryToPhonePrefix("Sudan","249", 10));
			list.add(new CountryToPhonePrefix("Suriname ","597", 10));
			list.add(new CountryToPhonePrefix("Swaziland","268", 10));
			list.add(new CountryToPhonePrefix("Sweden","46", 10));
			list.add(new CountryToPhonePrefix("Switzerland","41", 10));
			list.add(new CountryToPhonePrefix("Syria","963", 10));
			list.add(new CountryToPhonePrefix("Taiwan","886", 10));
			list.add(new CountryToPhonePrefix("Tajikistan","992", 10));
			list.add(new CountryToPhonePrefix("Tanzania","255", 10));
			list.add(new CountryToPhonePrefix("Thailand","66", 10));
			// Timor Leste repeats the "670" of the East Timor entry, so both names map to the same
			// prefix.
			list.add(new CountryToPhonePrefix("Timor Leste","670", 10));
			list.add(new CountryToPhonePrefix("Togolese Republic","228", 10));
			list.add(new CountryToPhonePrefix("Tokelau ","690", 10));
			list.add(new CountryToPhonePrefix("Tonga Islands","676", 10));
			list.add(new CountryToPhonePrefix("Trinidad & Tobago","1868", 10));
			list.add(new CountryToPhonePrefix("Tunisia","216", 10));
			list.add(new CountryToPhonePrefix("Turkey","90", 10));
			list.add(new CountryToPhonePrefix("Turkmenistan ","993", 10));
			list.add(new CountryToPhonePrefix("Turks and Caicos Islands","1649", 10));
			list.add(new CountryToPhonePrefix("Tuvalu","688", 10));
			list.add(new CountryToPhonePrefix("Uganda","256", 10));
			list.add(new CountryToPhonePrefix("Ukraine","380", 10));
			list.add(new CountryToPhonePrefix("United Arab Emirates","971", 10));
			list.add(new CountryToPhonePrefix("US Virgin Islands","1340", 10));
			list.add(new CountryToPhonePrefix("Uruguay","598", 10));
			list.add(new CountryToPhonePrefix("Uzbekistan","998", 10));
			list.add(new CountryToPhonePrefix("Vanuatu","678", 10));
			list.add(new CountryToPhonePrefix("Venezuela","58", 10));
			list.add(new CountryToPhonePrefix("Vietnam","84", 10));
			list.add(new CountryToPhonePrefix("Wake Island","808", 10));
			list.add(new CountryToPhonePrefix("Wallis and Futuna Islands","681", 10));			
			list.add(new CountryToPhonePrefix("Yemen","967", 10));
			list.add(new CountryToPhonePrefix("Zambia ","260", 10));
			// Zanzibar repeats Tanzania's "255". A map keyed by prefix built from this list would
			// keep only one of the two, since its keys must be unique.
			list.add(new CountryToPhonePrefix("Zanzibar","255", 10));
			list.add(new CountryToPhonePrefix("Zimbabwe ","263", 10));
			// Publishing the finished list is the last step. From here on every call skips the
			// build and returns this same object.
			allList = list;
		}
		// Returns the shared mutable ArrayList itself, not a copy. Any add, remove or sort by a
		// caller changes the table seen by every later getAll or getList call for the rest of the
		// run.
		return allList;		
	}
	
	
}
