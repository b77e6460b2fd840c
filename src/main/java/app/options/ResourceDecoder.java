/*
 * Contract for decoders: handles tests a source, and decode builds a result at the given width and
 * height.
 */
package app.options;

import resource.IntroErrorDismissLambda;

import java.io.IOException;

public interface ResourceDecoder {
    boolean handles(Object source, Options options) throws IOException;

    IntroErrorDismissLambda decode(Object source, int width, int height, Options options) throws IOException;
}
