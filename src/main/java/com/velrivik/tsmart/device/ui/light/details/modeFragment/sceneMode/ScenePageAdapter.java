/*
 * Supplies four fixed pages of scene presets for a ViewPager. Each page loads its presets from a
 * JSON file through GetJsonDataUtil, turns their color strings into color ints, and shows them in
 * a four-column grid through its own SceneModeSceneAdapter. A tap passes the tapped preset's value
 * to the registered OnSceneSelectListener. Each page's adapter is also kept in adapterList, so
 * setSceneID can later mark a scene id as selected in the stored adapters and report which stored
 * index holds it.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.GetJsonDataUtil;
import com.velrivik.tsmart.device.R;
import com.velrivik.tsmart.device.adapter.SceneModeSceneAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScenePageAdapter extends PagerAdapter {

    private ArrayList<String> titles;
    private Context mContext;
    public OnSceneSelectListener onSceneSelectener;
    private ArrayList<SceneModeSceneAdapter> adapterList;

    public ScenePageAdapter(Context context, ArrayList<String> titles) {
        this.titles = titles;
        mContext = context;
        adapterList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Fixed at four because instantiateItem has four branches, one per JSON file. titles must
        // therefore hold at least four entries for getPageTitle.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 0 loads Festival.json, 1 loads Nature.json, 2 loads Life.json, and any other
        // position loads Emotion.json.
        Gson gson = new Gson();
        SceneModeSceneAdapter adapter = null;
        if (position == 0) {
            List<SceneEntity> sceneEntities = gson.fromJson(new GetJsonDataUtil().getJson(mContext, "Festival.json"), new TypeToken<List<SceneEntity>>() {
            }.getType());
            for (SceneEntity sceneEntity : sceneEntities) {
                for (String string : sceneEntity.getColors()) {
                    // Parsed ints are appended to getiColors. Each call parses fresh entities, so
                    // recreating a page does not double them. Color.parseColor accepts forms such
                    // as "#FF0000" and throws IllegalArgumentException on a string it cannot read.
                    sceneEntity.getiColors().add(Color.parseColor(string));
                }
            }
            // Gson builds an ArrayList for a List target type, so this cast holds for what
            // fromJson returns here.
            adapter = new SceneModeSceneAdapter(mContext, (ArrayList<SceneEntity>) sceneEntities);
            // adapter is assigned after its null declaration, so it is not effectively final, and
            // the anonymous listener needs this final copy.
            SceneModeSceneAdapter finalAdapter = adapter;
            adapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
                // The position here is the tapped item's index within this page's grid; it shadows
                // the page position of instantiateItem.
                @Override
                public void onItemClick(View view, int position) {
                    if (onSceneSelectener != null && finalAdapter.getItem(position) != null) {
                        onSceneSelectener.onSceneSelect(finalAdapter.getItem(position).getValue());
                    }
                }
            });
            // Added only while the list size equals the position. Indexes then match pages only if
            // pages are first created in order 0, 1, 2, 3. A recreated page's new adapter replaces
            // the stored one.
            if (adapterList.size() == 0) {
                adapterList.add(adapter);
            } else {
                adapterList.set(0, adapter);
            }
        } else if (position == 1) {
            List<SceneEntity> sceneEntities = gson.fromJson(new GetJsonDataUtil().getJson(mContext, "Nature.json"), new TypeToken<List<SceneEntity>>() {
            }.getType());
            for (SceneEntity sceneEntity : sceneEntities) {
                for (String string : sceneEntity.getColors()) {
                    sceneEntity.getiColors().add(Color.parseColor(string));
                }
            }
            adapter = new SceneModeSceneAdapter(mContext, (ArrayList<SceneEntity>) sceneEntities);
            SceneModeSceneAdapter finalAdapter1 = adapter;
            adapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (onSceneSelectener != null && finalAdapter1.getItem(position) != null) {
                        onSceneSelectener.onSceneSelect(finalAdapter1.getItem(position).getValue());
                    }
                }
            });
            // Same pattern as page 0: append when this page is next in line, replace when the list
            // already reaches it. If fewer earlier adapters were stored, this one is not kept and
            // setSceneID will not see it.
            if (adapterList.size() == 1) {
                adapterList.add(adapter);
            } else if (adapterList.size() > 1) {
                adapterList.set(1, adapter);
            }
        } else if (position == 2) {
            List<SceneEntity> sceneEntities = gson.fromJson(new GetJsonDataUtil().getJson(mContext, "Life.json"), new TypeToken<List<SceneEntity>>() {
            }.getType());
            for (SceneEntity sceneEntity : sceneEntities) {
                for (String string : sceneEntity.getColors()) {
                    sceneEntity.getiColors().add(Color.parseColor(string));
                }
            }
            adapter = new SceneModeSceneAdapter(mContext, (ArrayList<SceneEntity>) sceneEntities);
            SceneModeSceneAdapter finalAdapter2 = adapter;
            adapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (onSceneSelectener != null && finalAdapter2.getItem(position) != null) {
                        onSceneSelectener.onSceneSelect(finalAdapter2.getItem(position).getValue());
                    }
                }
            });
            if (adapterList.size() == 2) {
                adapterList.add(adapter);
            } else if (adapterList.size() > 2) {
                adapterList.set(2, adapter);
            }
        } else {
            List<SceneEntity> sceneEntities = gson.fromJson(new GetJsonDataUtil().getJson(mContext, "Emotion.json"), new TypeToken<List<SceneEntity>>() {
            }.getType());
            for (SceneEntity sceneEntity : sceneEntities) {
                for (String string : sceneEntity.getColors()) {
                    sceneEntity.getiColors().add(Color.parseColor(string));
                }
            }
            adapter = new SceneModeSceneAdapter(mContext, (ArrayList<SceneEntity>) sceneEntities);
            SceneModeSceneAdapter finalAdapter3 = adapter;
            adapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (onSceneSelectener != null && finalAdapter3.getItem(position) != null) {
                        onSceneSelectener.onSceneSelect(finalAdapter3.getItem(position).getValue());
                    }
                }
            });
            if (adapterList.size() == 3) {
                adapterList.add(adapter);
            } else if (adapterList.size() > 3) {
                adapterList.set(3, adapter);
            }
        }
        View itemView = View.inflate(mContext, R.layout.layout_scene_list, null);

        itemView.<RecyclerView>findViewById(R.id.scene_list).setLayoutManager(new GridLayoutManager(mContext, 4));
        // The RecyclerView is looked up three times from the same inflated view. Every grid item
        // gets a bottom gap of the dp27 dimension and no other offset.
        itemView.<RecyclerView>findViewById(R.id.scene_list).addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp27);
            }
        });
        itemView.<RecyclerView>findViewById(R.id.scene_list).setAdapter(adapter);
        // The pager expects instantiateItem to add the page to the container itself and return the
        // key that isViewFromObject compares.
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed. The page's adapter stays in adapterList and still receives
        // setSceneID calls.
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void setOnSceneSelectener(OnSceneSelectListener selectener) {
        onSceneSelectener = selectener;
    }

    public int setSceneID(int id) {
        int position = 0;
        // setSelected(id) is called on every stored adapter, whether or not that adapter contains
        // the id.
        for (int i = 0; i < adapterList.size(); i++) {
            SceneModeSceneAdapter sceneModeSceneAdapter = adapterList.get(i);
            for (SceneEntity entity : sceneModeSceneAdapter.getItems()) {
                if (id == entity.getValue()) {
                    // Later matches overwrite earlier ones, so the last stored index containing
                    // the id wins, and with no match the result is 0. Example: if id 12 appears
                    // only in the adapter at index 2, the result is 2. If it appears nowhere, the
                    // result is 0, the same as a match at index 0.
                    position = i;
                }
            }
            sceneModeSceneAdapter.setSelected(id);
        }

        return position;
    }

    /**
     * Receives the value of the tapped scene preset; called only when a listener is set and the
     * tapped item is non-null.
     */
    public interface OnSceneSelectListener {
        void onSceneSelect(int sceneId);
    }
}
