// Stand-in for the image loader internals that com.c.b.y builds on: the image request
// (Picasso's Request). y only passes it on, so it holds nothing.
package com.c.b;

final class z {
}
