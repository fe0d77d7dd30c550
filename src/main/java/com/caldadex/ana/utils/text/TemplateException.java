package com.caldadex.ana.utils.text;

/**
 * Thrown by {@link TextTemplate} when a template cannot be rendered,
 * e.g. a variable has no value.
 */
public class TemplateException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TemplateException(String message)
    {
        super(message);
    }
}
