package com.ralmerex.imagerecovery;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralmerex.imagerecovery.ui.ResultActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScanTest extends AppTestBase {

    @Test
    public void scanFindsImagesOutsideGalleryFolders() {
        writeFile("Download/a.jpg", JPEG);
        writeFile("Download/notes.txt", TEXT);
        writeFile("Old/b.dat", PNG);
        writeFile("Old/c.gif", GIF);
        writeFile("DCIM/d.jpg", JPEG);
        writeFile("FFImagesRecovery/e.jpg", JPEG);

        ResultActivity result = scanFromHome();
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        System.out.println("CAPTION " + ((TextView) result.findViewById(R.id.txt_caption)).getText());
        System.out.println("HOLDER " + grid.findViewHolderForAdapterPosition(0));
        tapItem(grid, 0);
        System.out.println("SEL " + ((TextView) result.findViewById(R.id.txt_selected)).getText());
    }
}
