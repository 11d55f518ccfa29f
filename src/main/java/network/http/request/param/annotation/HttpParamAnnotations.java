package network.http.request.param.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.quavatro.ingkee.network.http.URLBuilder;

/**
 * Annotations of request parameter classes.
 */
public final class HttpParamAnnotations {

    private HttpParamAnnotations() {
    }

    /**
     * The endpoint of a parameter class: urlKey names it in the service table, and builder is the
     * URL builder that turns the key and the fields into the request (URL, common parameters,
     * headers, body). Read by HttpWorkerWrapper, also from a superclass.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RequestUrl {
        Class<? extends URLBuilder> builder();

        String urlKey();
    }
}
