null
水帘洞口挂着一道瀑布，洞里却被妖怪塞满了木箱。
story_demon.png
小妖：嘿嘿，这洞口的木块摆得又窄又密，看你们怎么进来！
story_hero.png
悟空：小小伎俩，看俺的！
