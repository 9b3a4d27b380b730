/*
 * Runs API requests on background threads through one process-wide controller, which init must
 * create before getInstance is called. execute chooses whether a query string is passed, and
 * executeRequest records the request as pending so that an equal request already in flight is not
 * started twice. It then starts a thread that checks connectivity and picks a host from the debug
 * environment setting or the environments map. The thread runs the request through the
 * HttpRequestController dispatcher and passes the response to the per-call handler and then the
 * shared listener. pendingRequests is shared between threads and guarded by this controller's
 * monitor.
 */
package app.http.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;

import app.lokalise.util.StringUtils;
import app.net.base.ApiStatus;
import app.net.base.GenericApi;
import app.debug.DebugSettings;
import app.net.request.Request;
import app.net.request.ResponseHolder;
import app.net.util.ContextHolder;
import app.net.util.GsonParser;
import app.net.util.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ApiController {
	/**
	 * Static and set to the application context in the constructor; the request thread builds
	 * DebugSettings from it.
	 */
	static Context appContext;
	/**
	 * Set once by init; a second init throws, and getInstance throws while it is null.
	 */
	public static ApiController instance;

	DebugSettings preferenceStore;
	public HttpRequestController dispatcher;
	ContextHolder resourceProvider;

	/**
	 * One of the RequestMode values; POST_ONLY makes execute pass a null query for POST requests.
	 */
	private int mode = RequestMode.DEFAULT;
	private String lastEnvironment = null;

	private ArrayMap<String, String> pendingHeaders = new ArrayMap<String, String>();
	/**
	 * Maps an environment name to its host URL; the entry at index 0 in the map's own ordering is
	 * the fallback host.
	 */
	public ArrayMap<String, String> environments = new ArrayMap<String, String>();

	/**
	 * Requests whose thread is still running; contains relies on Request equality, and adds and
	 * removes happen under this controller's monitor.
	 */
	List<Request> pendingRequests = new ArrayList<Request>();

	/**
	 * App-wide handler that gets each successful response after the per-call handler.
	 */
	GenericApi listener;

	private ApiController(Context context) {
		appContext = context.getApplicationContext();

		dispatcher = HttpRequestController.init(appContext);
		resourceProvider = new ContextHolder(context);
		preferenceStore = new DebugSettings(context);
	}

	public static synchronized ApiController getInstance() {
		if (instance == null)
			throw new RuntimeException("APIController is not initialized! Did you forgot to call APIController.init(context) in the Application class?");

		return instance;
	}

	public static synchronized ApiController init(Context context) {
		if (instance != null)
			throw new RuntimeException("APIController is already initialized!");

		instance = new ApiController(context);
		return instance;
	}

	public static final class RequestMode {
		protected RequestMode() {}
		public static final int DEFAULT = 1;
		public static final int POST_ONLY = 2;
		private static final int[] VALUES = { DEFAULT, POST_ONLY };
	}
	
	/**
	 * Non-POST requests, or any request while mode isn't POST_ONLY, get
	 * QueryBuilder.toQueryString(null); a POST in POST_ONLY mode gets a null query.
	 */
	public final void execute(final Request request, final GenericApi apiHandler) {
		String query = !request.method.equals(Request.HttpMethod.POST) || mode != RequestMode.POST_ONLY ? QueryBuilder.toQueryString(null) : null;

		executeRequest(request, query, apiHandler);
	}
	
	/**
	 * Synchronized so the contains-then-add check can't interleave with another call or with the
	 * thread's synchronized removal.
	 */
	private synchronized void executeRequest(final Request request, final String query, final GenericApi apiHandler) {
		// At least one environment is required, because environments.valueAt(0) is the fallback host.
		if (environments.size() <= 0)
			throw new RuntimeException("No API environments provided! Please add at least one environment using the addEnvironment method!");

		// An equal request still pending is ignored, and its handler is not replaced.
		if (!pendingRequests.contains(request)) {
            pendingRequests.add(request);
            request.handler = apiHandler;

            new Thread(new Runnable() {
				int attempt = 0;
				boolean done = false;

				@Override
				public void run() {
					try {
						ConnectivityManager mgr = (ConnectivityManager) resourceProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
						boolean isOnline = (activeNetwork != null);

						// No active network means offline: both error callbacks run and the thread
						// returns, but finally still removes the request.
						if (!isOnline) {
							if (apiHandler != null) GenericApi.onPerformRequestError();
							if (listener != null) GenericApi.onPerformRequestError();
							return;
						}

						final long start = System.currentTimeMillis();

						if (apiHandler != null) GenericApi.onOnline();
						if (listener != null) GenericApi.onOnline();

						// The environment is read fresh on every run, so a change in the debug
						// settings applies to the next request.
						String environment = new DebugSettings(appContext).apiEnvironment.get();
						String hostUrl = null;
						// "Custom" uses the stored custom URL, and other names are looked up in
						// environments. An empty or "null" result falls back to environments.valueAt(0).
						if (!StringUtils.isEmptyOrNullLiteral(environment, true)) {
							if (environment.equals("Custom")) {
								hostUrl = preferenceStore.customApiEnvironment.get();
							} else {
								hostUrl = environments.get(environment);
							}
						}
						// A blank or "null" custom URL, or a name missing from environments, falls
						// back to index 0; e.g. "Custom" with a stored "  " uses
						// environments.valueAt(0).
						request.cacheKey = StringUtils.isEmptyOrNullLiteral(hostUrl, true) ? environments.valueAt(0) : hostUrl;
						request.host = UUID.randomUUID().toString();

						// These fields are reset, with the method restored from originalMethod, so
						// each run starts from the same state even if this object was executed
						// before.
						request.async = false;
						request.method = request.originalMethod;
						request.retryCount = 0;
						request.timeoutMillis = 0;
						request.cancelled = false;
						request.timestamp = 0;

						ApiStatus status = dispatcher.performRequest(request, query);
						// Elapsed milliseconds since start, including the onOnline callbacks and
						// the dispatch.
						request.timestamp = System.currentTimeMillis() - start;

						if (!done) {
	                        ResponseHolder response;
							// A status without a code is the success path.
							if (!status.hasStatus()) {
								response = new ResponseHolder();
								response.message = status.message;

								if (apiHandler != null) {
									Class<?> modelClass = apiHandler.modelClass;
									if (modelClass != null) {
										// A body that can't be parsed into the handler's model
										// class sets 422, which skips both handlers here and sends
										// the request to the error path below.
										response.body = GsonParser.fromJson(status.message, modelClass);
										if (response.body == null) {
											status.statusCode = 422; // Body empty == Server returned invalid data
										}
									}
									if (!status.hasStatus()) {
										apiHandler.execute(request, response);
									}
								}

								// With no per-call handler, nothing is parsed, so the listener
								// gets a response whose body is unset.
								if (!status.hasStatus() && listener != null) {
									listener.execute(request, response);
								}
							}

							if (status.hasStatus()) {
								if (apiHandler != null) {
									GenericApi.onPerformRequestError();
								}
								if (listener != null) {
									GenericApi.onPerformRequestError();
								}
							}
						}
					} finally {
						// Removal happens in finally, even after an exception, so the same request
						// can be executed again.
						if (!done) {
							synchronized (ApiController.this) {
								pendingRequests.remove(request);
							}
						}
					}
				}
			}).start();
        }
	}
}
