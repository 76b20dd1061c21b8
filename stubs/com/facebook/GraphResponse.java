/* Stand-in for Facebook Login (the real SDK is a sign-in service that cannot answer here): only the members the app calls. */
package com.facebook;

public class GraphResponse {
}
