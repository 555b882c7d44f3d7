/*
 * Compresses a directory tree into a zip file and extracts a zip into an existing directory.
 * zipDir opens the output archive and hands the directory's children to the recursive zipFiles,
 * which builds each entry's relative path from a stack of parent directories. unzipFile walks the
 * entries of a ZipFile, rejects any entry whose resolved path leaves the destination, creates the
 * directories it needs, and copies each file through a 1 KB buffer. Both log stream-close failures
 * instead of throwing them.
 */
package br.com.brirerix.android.welnolia.common.utils;

import br.com.brirerix.android.welnolia.common.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zip {

    /**
     * Both the zip file and the destination directory must already exist, or an IOException is
     * thrown before anything is opened. With isOverWrite false, the first existing target file
     * aborts the extraction, and files written before it stay in place.
     */
    public static void unzipFile(String zipFile, String location, boolean isOverWrite) throws IOException {

        File targetFile = new File(zipFile);
        File destinationDirectory = new File(location);
        if (!targetFile.exists()) {
            throw new IOException(String.format("File %s Not Found", zipFile));
        }
        if (!destinationDirectory.exists() || !destinationDirectory.isDirectory()) {
            throw new IOException(String.format("Directory %s Not Found", location));
        }
        String canonicalDestination = destinationDirectory.getCanonicalPath();
        ZipFile zipFileR = new ZipFile(targetFile);
        try {
            Enumeration<? extends ZipEntry> zipEntries = zipFileR.entries();
            byte[] buffer = new byte[1024];
            int read;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                File destFile = new File(location, zipEntry.getName());
                String canonicalDestFile = destFile.getCanonicalPath();
                // Canonical paths resolve '..', so an entry named ../x points at the destination's
                // parent and throws ZipException. The separator suffix stops a sibling such as
                // /out2 from matching /out.
                if (!canonicalDestFile.equals(canonicalDestination)
                        && !canonicalDestFile.startsWith(canonicalDestination + File.separator)) {
                    throw new ZipException(String.format("Entrada do zip fora do diretório de destino: %s", zipEntry.getName()));
                }
                if (zipEntry.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                } else {
                    // Missing parents are created because an archive may list a file without its
                    // own directory entry.
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                }
                try {
                    inputStream = zipFileR.getInputStream(zipEntry);
                    if (inputStream == null) {
                        throw new ZipException(String.format("Erro ao ler a entrada do zip: %s", zipEntry.getName()));
                    }
                    if (destFile.exists()) {
                        if (isOverWrite) {
                            destFile.delete();
                            destFile.createNewFile();
                        } else {
                            throw new IOException(String.format("File %s already exists'", destFile.getPath()));
                        }
                    }
                    outputStream = new FileOutputStream(destFile);
                    // Copies in chunks of up to 1024 bytes until read signals the end of the
                    // entry.
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }

                } finally {
                    // Close failures are logged rather than thrown, so extraction goes on to the
                    // later entries.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        Log.w("APP: ", "Erro ao fechar um stream:", e);
                    }
                }
            }
        } finally {
            // Closes the archive even when an entry throws.
            zipFileR.close();
        }
    }


    /**
     * Compacta a pasta de acordo com o caminho informado
     *
     * @param zipName           Nome do arquivo zip que deve ser gerado. Ex: logs.zip
     * @param dirToZip          Diretório que deve ser compactado
     * @param zipDestinationDir Diretório raiz usado na geração do arquivo compactado
     * @throws IOException Caso o diretório não exista
     */
    public static void zipDir(final String zipName, final File dirToZip, final String zipDestinationDir) throws IOException {

        // A null argument is treated the same as a missing directory.
        if (dirToZip == null || !dirToZip.exists()) {
            throw new IOException("Diretório não encontrado");
        }

        File destFile = new File(zipDestinationDir, zipName);

        if (!destFile.getParentFile().exists()) {
            Log.i("COMMON: ", "Criando diretório: " + destFile.getParentFile().getAbsolutePath());
            destFile.mkdirs();
        }

        // A failed delete is not reported, and FileOutputStream truncates the file in any case.
        if (destFile.exists()) { // Removendo arquivo anterior
            if (destFile.delete()) {
                Log.i("COMMON: ", "Arquivo de destino removido: " + destFile.getAbsolutePath());
            }
        }

        ZipOutputStream out = null;

        try {
            out = new ZipOutputStream(new FileOutputStream(destFile));
            // The root directory gets no entry of its own: its children start with an empty parent
            // stack, so files directly inside it appear at the archive root.
            zipFiles(new Stack<File>(), dirToZip.listFiles(), out);

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w("COMMON: ", "Erro ao fechar um stream: ", e);
                }
            }
        }
    }

    /**
     * Walks the tree depth-first: a directory is pushed before its children are recursed into and
     * popped afterwards, so the stack holds the path from the top level down to the current
     * directory. Empty directories add no entries.
     */
    private static void zipFiles(Stack<File> parentDirs, File[] files, ZipOutputStream out) throws IOException {

        byte[] tmpBuf = new byte[1024];
        FileInputStream in = null;

        for (int i = 0; i < files.length; i++) {

            File file = files[i];

            if (file.isDirectory()) {

                parentDirs.push(file);

                zipFiles(parentDirs, file.listFiles(), out);

                parentDirs.pop();

            } else {

                try {
                    in = new FileInputStream(file);

                    String path = "";
                    // Stack iterates from bottom to top, which gives root-first order:
                    // dirToZip/a/b/f.log becomes the entry a/b/f.log, always with '/' separators.
                    for (File f : parentDirs) {
                        path += f.getName() + "/";
                    }

                    out.putNextEntry(new ZipEntry(path + file.getName()));

                    int len;
                    while ((len = in.read(tmpBuf)) > 0) {
                        out.write(tmpBuf, 0, len);
                    }

                    out.closeEntry();

                    in.close();

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.w("COMMON: ", "Erro ao fechar um stream: ", e);
                        }
                    }
                }
            }
        }
    }

}
