// Stand-in for Picasso's Request, the image request that RemoteViewsAction builds on (Picasso itself
// is not served here: the app carries only that piece of it). RemoteViewsAction only passes it on,
// so it holds nothing.
package com.squareup.picasso;

final class Request {
}
