/*
 * Runs OkHttp requests synchronously through Firebase Performance's instrumented execute, so each
 * call is measured. The fetcher can wrap a given client, a client built by ClientFactory for a
 * context, or a new client with a disk cache in a given directory.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpClientでFetcherを具体化する
 */
public final class OkHttpFetcher implements Fetcher
{
  @VisibleForTesting
  public final Call.Factory client;
  public final Cache cache;
  public boolean cacheEnabled = true;

  public OkHttpFetcher(@NonNull OkHttpClient client)
  {
    this.client = client;
    // Keeps the client's cache, which is null when the client has none.
    this.cache = client.cache();
  }

  public OkHttpFetcher(@NonNull Context context)
  {
    this(ClientFactory.createClient(context));
  }

  public OkHttpFetcher(@NonNull File cacheDir)
  {
    // The cache size for the directory comes from ClientFactory.
    this(cacheDir, ClientFactory.cacheSize(cacheDir));
  }

  public OkHttpFetcher(@NonNull File cacheDir, long cacheSize)
  {
    this(new OkHttpClient.Builder().cache(new Cache(cacheDir, cacheSize)).build());

    // The flag ends up false only through the two directory constructors; the client and context
    // constructors leave it true.
    cacheEnabled = false;
  }

  @NonNull
  @Override
  public Response execute(@NonNull Request request) throws IOException
  {
    return FirebasePerfOkHttpClient.execute(client.newCall(request));
  }

}
