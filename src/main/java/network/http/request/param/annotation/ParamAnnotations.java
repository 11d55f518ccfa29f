package network.http.request.param.annotation;

import com.quavatro.ingkee.network.http.When;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations of request parameter fields, checked by ParamValidator before a request is sent.
 */
public final class ParamAnnotations {

    private ParamAnnotations() {
    }

    /**
     * The field must have a value: always, or (BIND, or any bind keys given) whenever one of the
     * parameters named in bind has one.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Required {
        When when() default When.ALWAYS;

        String[] bind() default {};
    }
}
