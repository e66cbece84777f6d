/*
 * Lets the user choose a target .xls file in a save dialog and checks it before returning it.
 * chooseSaveFile shows a JFileChooser restricted by XlsFileFilter, adds the extension when it is
 * missing, refuses existing files that cannot be opened for writing, and asks before overwriting;
 * every path other than approval returns null. openExcelFile launches an existing file through the
 * command shell. The owner window given to the constructor is the parent of every dialog shown
 * here.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ru.medsoftpro.util.SUtil;

public class ExcelFileChooser {

    private final Window owner;

    public ExcelFileChooser(Window parent) {
        owner = parent;
    }

    /**
     * The dialog opens in the user's home folder with defaultFileName filled in. The extension
     * check is case-sensitive: typing prices gives prices.xls, while prices.XLS becomes
     * prices.XLS.xls.
     */
    public final File chooseSaveFile(String defaultFileName) {
        String fileExt = "xls";
        String fileDescr = "*.xls - файлы Excel";
        XlsFileFilter fFilter = new XlsFileFilter(fileExt, fileDescr);
        File fXls;

        JFileChooser jfc = new JFileChooser();
        // With the accept-all filter switched off, the list shows only directories and the names
        // XlsFileFilter accepts.
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.addChoosableFileFilter(fFilter);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        jfc.setSelectedFile(new File(System.getProperty("user.home"), defaultFileName));
        int res = jfc.showSaveDialog(owner);
        if (res == JFileChooser.APPROVE_OPTION) {
            fXls = jfc.getSelectedFile();
            String fn = fXls.getName();
            if (!fn.endsWith("." + fileExt)) {
                
                fXls = new File(fXls.getPath() + "." + fileExt);
            }
            // isFileLocked runs before the overwrite question, so a file that cannot be opened for
            // writing is refused with a message and the result is null.
            if (!isFileLocked(fXls)) {
                if (fXls.exists()) {
                    int answer = SUtil.Msgbox(owner, "Файл уже существует. Перезаписать?", "Внимание",
                            4, new String[]{"ОК", "Отмена"});
                    if (answer == 1) {
                        return fXls;
                    }
                } else {
                    return fXls;
                }
            } else {
                SUtil.Msgbox(owner, "Сохранить файл под именем, совпадающим с именем открытого документа невозможно. "
                        + "Укажите другое имя или закройте другой документ.");
            }
        }
        return null;
    }

    /**
     * Restricts the chooser to the one extension and description that chooseSaveFile passes in.
     */
    final class XlsFileFilter extends FileFilter {

        private String extension;
        private String description;

        XlsFileFilter(String ext, String descr) {
            extension = ext;
            description = descr;
        }

        /**
         * Directories pass so the user can browse into them. For other files, the text after the
         * last dot is lower-cased and compared exactly with extension. Example: Prices.XLS gives
         * xls and passes, but .xls and prices. have no extension and fail while extension is
         * non-empty.
         */
        @Override
        public boolean accept(File f) {
            if (f != null) {
                if (f.isDirectory()) {
                    return true;
                }
                String extensionEx = null;
                String s = f.getName();
                int i = -1;
                if ((i = s.lastIndexOf('.')) > 0 && i < s.length() - 1) {
                    extensionEx = s.substring(i + 1).toLowerCase();
                }
                if (extensionEx == null) { //Если расширение отсутствует
                    if (extension.length() == 0) { //и данный фильтр принимает
                        return true;
                    }
                } else if (extension.equals(extensionEx)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return description;
        }

    }

    /**
     * Открыть Excel файл
     */
    public final void openExcelFile(File excelFile) {
        // The path is quoted so that a name with spaces reaches start as one argument; a missing
        // file gets an error message instead of a launch.
        if (excelFile.exists()) {
            String fileName = '"' + excelFile.getAbsolutePath() + '"';
            fileName = "excel " + fileName;
            try {
                Runtime.getRuntime().exec("cmd /c start " + fileName);
            } catch (IOException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                SUtil.Msgbox(owner, "Ошибка при запуске программы Microsoft Excel");
            }
        } else {
            SUtil.Msgbox(owner, "Ошибка при запуске файла");
        }
    }

    /**
     * A file counts as locked when opening it for appending throws FileNotFoundException; a file
     * that does not exist is never locked. The test stream is closed at once, and a failure to
     * close is only logged, so the result is still false.
     */
    private static boolean isFileLocked(File file) {
        if (!file.exists()) {
            return false;
        }
        FileOutputStream fw;
        try {
            // append mode, so probing the lock does not truncate the file
            fw = new FileOutputStream(file, true);
        } catch (FileNotFoundException ex) {
            return true;
        }
        try {
            fw.close();
        } catch (IOException ex) {
            Logger.getLogger(ExcelFileChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

}
