/*
 * Collects named text fields and files and streams them as one multipart/form-data body. Parts are
 * kept in a list in the order they were added. For each part, writeTo emits a boundary line,
 * Content-Disposition and Content-Type headers, a blank line, then the value or the file's bytes
 * and a CRLF, and it ends with the closing boundary. The boundary is random but fixed per
 * instance, so the Content-Type header and the body must come from the same RequestParams.
 */
package com.android.easyvolley;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The body parameters of a request, text fields and files, written as one multipart/form-data
 * body in the order they were added.
 */
public class RequestParams
{
    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";
    private static final String DEFAULT_FILE_MIME_TYPE = "application/octet-stream";

    /**
     * A fresh UUID with its dashes dropped gives each instance its own boundary, which the body
     * content must not contain.
     */
    private final String mBoundary = "----easyvolley" + UUID.randomUUID().toString().replace("-", "");

    private final List<Part> mParts = new ArrayList<Part>();

    public void addBodyParameter(String name, String value)
    {
        // A text part has a null file, and writeTo picks its branch by testing the file, so a null
        // value is still written as a text part, as the text "null".
        mParts.add(new Part(name, value, null, null));
    }

    public void addBodyParameter(String name, File file)
    {
        addBodyParameter(name, file, DEFAULT_FILE_MIME_TYPE);
    }

    public void addBodyParameter(String name, File file, String mimeType)
    {
        mParts.add(new Part(name, null, file, mimeType));
    }

    public String getContentType()
    {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Writes the body; a file that cannot be read fails the request with its IOException.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        for (Part part : mParts)
        {
            StringBuilder head = new StringBuilder();
            head.append("--").append(mBoundary).append(CRLF);
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.file != null)
            {
                // A file part carries the file's own name as its filename, and its Content-Type is
                // the given mime type, application/octet-stream by default.
                head.append("; filename=\"").append(part.file.getName()).append('"').append(CRLF);
                head.append("Content-Type: ").append(part.mimeType).append(CRLF);
            }
            else
            {
                head.append(CRLF);
                head.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
            }
            head.append(CRLF);
            out.write(head.toString().getBytes(CHARSET));
            if (part.file != null)
            {
                InputStream in = new FileInputStream(part.file);
                try
                {
                    byte[] buffer = new byte[8192];
                    // Copies the file in 8 KiB chunks, so a large file is never held in memory
                    // whole.
                    for (int n; (n = in.read(buffer)) != -1; )
                    {
                        out.write(buffer, 0, n);
                    }
                }
                finally
                {
                    // The file is closed even when a read or write fails, and the IOException
                    // still reaches the caller.
                    in.close();
                }
            }
            else
            {
                out.write(String.valueOf(part.value).getBytes(CHARSET));
            }
            out.write(CRLF.getBytes(CHARSET));
        }
        // The closing boundary ends with an extra "--"; with no parts added, this line is the
        // whole body.
        out.write(("--" + mBoundary + "--" + CRLF).getBytes(CHARSET));
    }

    private static class Part
    {
        final String name;
        final String value;
        final File file;
        final String mimeType;

        Part(String name, String value, File file, String mimeType)
        {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
