/*
 * The manifest provider that runs the startup initializers when the app process starts: it reads
 * its own meta-data and hands them to PlatformBridge.getInstance(context).initializeFromMetadata.
 * It serves no data; every query or change is refused.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs the app's startup initialization when the process creates this provider. onCreate looks up
 * the provider's own manifest entry, reads its meta-data bundle and passes it to the
 * PlatformBridge instance for the context. Every data operation throws, so the provider never
 * answers a query or a change.
 */
public final class StartupProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        try {
            // The component is named after this class inside the app's own package, so the lookup
            // finds the manifest entry that declared this provider.
            ComponentName self = new ComponentName(context.getPackageName(), StartupProvider.class.getName());
            // GET_META_DATA is required here; without it the returned ProviderInfo carries a null
            // metaData bundle.
            PlatformBridge.getInstance(context).initializeFromMetadata(
                    context.getPackageManager().getProviderInfo(self, PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // If the provider's own entry cannot be found, the checked exception becomes an
            // unchecked failure, so startup stops instead of continuing uninitialized.
            throw new RuntimeFailure(e);
        }
        // Returning true reports to the system that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
