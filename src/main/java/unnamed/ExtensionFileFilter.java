/*
 * File chooser filter that shows every directory and accepts a file whose text after the last dot,
 * lower-cased, equals the given extension. Files with no such text pass only when that extension
 * is empty.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter
{

    private String extension;
    private String description;

    public ExtensionFileFilter(String ext, String descr)
    {
        extension = ext;
        description = descr;
    }

    @Override
    public boolean accept(File f)
    {
        if(f == null)
        {
            return false;
        }
        if(f.isDirectory())
        {
            return true;
        }
        String ext = null;
        if(f != null)
        {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // A dot at the start, as in ".profile", or at the end leaves no extension.
            // "Report.XLS" yields "xls", so the stored extension must be lower case to match.
            if(i > 0 && i < filename.length() - 1)
            {
                ext = filename.substring(i + 1).toLowerCase();
            }
        }
        if(ext == null)
        {
            if(extension.length() == 0)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return extension.equals(ext);
        }
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
