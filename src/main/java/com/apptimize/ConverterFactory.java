/*
 * Makes string-to-URI converters that report each parsed URI to a collector, so the images a
 * binding refers to are gathered as values are converted.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

/** Converters of image-URI strings that record each URI in a UriCollector. */
class ConverterFactory {
    static Converter<String, URI> create(final UriCollector collector) {
        return new Converter<String, URI>() {
            public String toSource(URI value) { return value.toString(); }
            public URI toTarget(String value) {
                try {
                    URI uri = new URI(value);
                    // A URI is recorded only after it parses, so a bad string adds nothing to the
                    // collector.
                    collector.add(uri);
                    return uri;
                } catch (URISyntaxException e) {
                    // A URISyntaxException is rethrown as a BindingException that carries the bad
                    // string.
                    throw new BindingException(value, e);
                }
            }
            public Class<String> getSourceType() { return String.class; }
            public Class<URI> getTargetType() { return URI.class; }
        };
    }
}
