// Stand-in for the Android support library's android.support.v4.content.FileProvider: content://<authority>/<name>/<path>
// for files under the external-path roots of the android.support.FILE_PROVIDER_PATHS resource, and the provider serving them.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			// The first root in map order that contains the file is used; the library picks the
			// root with the longest matching path.
			for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
				String rootPath = root.getValue().getCanonicalPath();
				if (path.startsWith(rootPath + "/"))
					return new Uri.Builder().scheme("content").authority(authority)
							.appendPath(root.getKey()).appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to resolve " + file, e);
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + file);
	}

	// name -> folder, from the <paths> resource named by the provider's meta-data.
	private static Map<String, File> roots(Context context, String authority) throws Exception {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
		Map<String, File> roots = new HashMap<String, File>();
		for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
			if (type != XmlPullParser.START_TAG) continue;
			// Only external-path roots: the app's files live on external storage.
			if (!"external-path".equals(parser.getName())) continue;
			String path = parser.getAttributeValue(null, "path");
			File base = Environment.getExternalStorageDirectory();
			roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
		}
		parser.close();
		return roots;
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		File file = null;
		try {
			List<String> segments = uri.getPathSegments();
			file = roots(getContext(), uri.getAuthority()).get(segments.get(0)).getAbsoluteFile();
			for (String segment : segments.subList(1, segments.size())) file = new File(file, segment);
		} catch (Exception e) {
		}
		if (file == null) throw new FileNotFoundException("No file for " + uri);
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Always read-only, whatever the mode; the library opens the file in the requested mode.
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Both columns are always returned and projection is ignored; the library returns only the
		// requested ones.
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		try {
			File file = fileFor(uri);
			cursor.addRow(new Object[] {file.getName(), file.length()});
		} catch (FileNotFoundException e) {
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The library deletes the file here and returns 1 or 0; this stub throws.
		throw new UnsupportedOperationException("No external deletes");
	}
}
