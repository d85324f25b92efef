package core.communication;

import java.io.Serializable;

/**
 * The payload of a parsed response.
 */
public class ResponseBody implements Serializable {
}
