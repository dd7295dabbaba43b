// Stand-in for the phone's address book: the contacts provider (ContactsContract) answering queries for
// phone numbers, one row a contact, from a text file (stubs/contacts.txt; -Dcontacts.file names another).
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AddressBook extends ContentProvider {
	private static final String[] COLUMNS = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.IS_SUPER_PRIMARY, "sort_key" };

	@Override
	public boolean onCreate() {
		return true;
	}

	/** data/phones: each line "name|number|sort key" of the file is a contact with one (primary) number */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (!uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			return null;
		}
		MatrixCursor c = new MatrixCursor(COLUMNS);	// all columns, whatever the projection
		long id = 0;
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts.file", "stubs/contacts.txt")), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\|", -1);
				if (line.trim().startsWith("#") || f.length != 3) {
					continue;
				}
				c.addRow(new Object[] { ++id, id, f[0], f[1], 1, f[2] });
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// read-only: the app never writes the address book
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
