package co.welralio.simswipe.model;

import java.io.Serializable;

/**
 * FAQ information about question and response
 */
public class FaqInfo implements Serializable {
    public String question;
    public String response;
}
