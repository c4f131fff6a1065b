// Stand-in for the Dropbox SDK's HttpRequestor (the stand-in client makes no HTTP requests).
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
