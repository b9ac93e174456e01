// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): a response body, handed on to org.apache.httpcomponents.
package cxhttp;

public interface HttpEntity extends org.apache.http.HttpEntity {
}
